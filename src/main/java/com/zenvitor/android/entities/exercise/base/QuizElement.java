package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.settings.ParametersBase;
import com.zenvitor.android.entities.interfaces.ExerciseSettings;

import java.util.HashMap;
import java.util.Map;

public abstract class QuizElement extends ParametersBase implements ExerciseSettings {

	private static final ParamCodec SEPARATORS = new ParamCodec(":", "|");
	
	public int getSubVersion() {
		return 1;
	}
	
	@Override
	protected ParamCodec getTable() {
		return SEPARATORS;
	}
	
	@Override
	public abstract EntityTypes.ExerciseType getExerciseType();
	
	@Override
	protected void parse(String serializedData) {
		ParamCodec table = getTable();
		int version = table.parseSubVersion(serializedData);
		setVersion(version);
		// Data whose sub-version is newer than getSubVersion() (1) is not read at all, though its
		// version is still recorded.
		if (version <= getSubVersion())
			readFields(table.parse(serializedData), version);
	}
	
	@Override
	protected void setDefaults(){
	}

	@Override
	public String serialize(int version, EntityTypes.DetailLevel legacyFormat) {
		Map<String, String> parameters = new HashMap<String, String>();
		// The header goes in before the fields. The result is tagged with getSubVersion() alongside
		// the caller's version.
		writeHeader(parameters, version, legacyFormat);
		writeFields(parameters, version, legacyFormat);
		return ParamCodec.serializeDefault(getSubVersion(), parameters, version);
	}

	protected void readFields( final Map<String, String> parameters, int version) {}

	protected void writeFields(final Map<String, String> parameters, int version, EntityTypes.DetailLevel legacyFormat) {}

	/**
	 * No fields are copied here; this only raises the change notification when notify is set.
	 */
	public void copyFrom(ExerciseSettings source, boolean notify) {
		if (notify)
			notifyChanged();
	}
}
