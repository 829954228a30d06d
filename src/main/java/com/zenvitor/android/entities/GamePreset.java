/*
 * A preset that also carries an exercise. On top of the base preset parameters it reads a "GameT"
 * ordinal and a nested "Game" string, turns them into an ExerciseType and ExerciseSettings through
 * ExerciseFactory, and writes both back when serialized. Reading and writing go through the Preset
 * hooks loadParameters and buildParameters, each calling the base version first.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.entities.EntityTypes.ContentSource;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.ExerciseType;
import com.zenvitor.android.entities.EntityTypes.SkillFlags;
import com.zenvitor.android.entities.interfaces.ExerciseSettings;
import com.zenvitor.android.entities.interfaces.SettingsNode;
import com.zenvitor.android.entities.settings.ExerciseFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GamePreset extends Preset implements SettingsNode, IContentEntity {
	
	private final List<Integer> gameIds = new ArrayList<Integer>();

	protected GamePreset() {
		// New instances start with the READER skill flag.
		super(SkillFlags.READER.flag);
	}

	public GamePreset(PresetData preset) {
		super(preset);
	}

	@Override
	public ContentSource getItemKind() {
		return ContentSource.GAME;
	}
	
	@Override
	protected Preset createCopy() {
		GamePreset preset = new GamePreset();
		preset.copyFields(this);
		return preset;
	}

	/*
	 * Preset
	 */
	@Override
	protected void loadParameters(final Map<String, String> parameters, final MembersArray<PresetField>.Fields fields) {
		// The base parameters are loaded first, so the shared fields are set before the exercise
		// is built.
		super.loadParameters(parameters, fields);
		// GameT holds an ordinal: "2" selects ExerciseType.values()[2], and a missing key falls
		// back to CHOICE. A number outside the enum range throws, and so does text that is not a
		// number.
		ExerciseType exerciseType = parameters.containsKey("GameT") ? ExerciseType.values()[Integer.parseInt(parameters.get("GameT"))] : ExerciseType.CHOICE;
		fields.set(PresetField.GameType, exerciseType);
		
		// A missing Game entry hands the factory an empty string, together with the chosen type
		// and this preset.
		ExerciseSettings exercise = ExerciseFactory.create(this, parameters.containsKey("Game") ? parameters.get("Game") : "", exerciseType);
		fields.set(PresetField.Game, exercise);
	}

	@Override
	protected Map<String, String> buildParameters(int caret, DetailLevel detail) {
		Map<String, String> parameters = super.buildParameters(caret, detail);
		parameters.put("GameT", String.valueOf((Object) getField(PresetField.GameType)));
		// The exercise is serialized one caret level below the caret this preset was given.
		parameters.put("Game", getObjectField(PresetField.Game).serialize(caret + 1, detail));
		return parameters;
	}
}
