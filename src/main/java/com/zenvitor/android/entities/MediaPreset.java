/*
 * A reader preset that adds autoforward, pointer, subtitles, word style, playback and play-mode
 * settings to Preset's parameter fields. loadParameters builds each setting from its parameter
 * key, or from defaults when the key is missing, and stores it in a PresetField slot.
 * buildParameters writes every slot back under the same keys, one level deeper. The typed getters
 * cast those slots to the settings interfaces this class exposes.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.GameMode;
import com.zenvitor.android.entities.EntityTypes.SkillFlags;
import com.zenvitor.android.entities.interfaces.AutoFlipSettings;
import com.zenvitor.android.entities.interfaces.ModeSettings;
import com.zenvitor.android.entities.interfaces.PlaybackSettings;
import com.zenvitor.android.entities.interfaces.PtrSettings;
import com.zenvitor.android.entities.interfaces.SlideSettings;
import com.zenvitor.android.entities.interfaces.SubtitlesSettings;
import com.zenvitor.android.entities.interfaces.WordSettings;
import com.zenvitor.android.entities.settings.AutoForwardParameters;
import com.zenvitor.android.entities.settings.GameSettings;
import com.zenvitor.android.entities.settings.ShapeSettings;
import com.zenvitor.android.entities.settings.SubtitlesParameters;
import com.zenvitor.android.entities.settings.TextStyle;

import java.util.Map;

public abstract class MediaPreset extends Preset implements SlideSettings, IContentEntity{
	
	protected MediaPreset(){
		// Presets built this way carry the READER skill flag as their type bits.
		super(SkillFlags.READER.flag);
	}
	
	protected MediaPreset(PresetData value){
		super(value);
	}
	
	/**
	 * The Play slot holds the GameSettings that loadParameters builds from the "PT" key.
	 */
	public ModeSettings getModeSettings() { return (ModeSettings)getField(PresetField.Play); }
	@Override
	public PlaybackSettings getPlayback() { return (PlaybackSettings)getField(PresetField.Playback); }
	@Override
	public WordSettings getWord() { return (WordSettings)getField(PresetField.Word); }
	@Override
	public PtrSettings getPtr() { return (PtrSettings)getField(PresetField.Pointer); }
	@Override
	public SubtitlesSettings getSubtitles() { return (SubtitlesSettings)getField(PresetField.Subtitles); }
	@Override
	public AutoFlipSettings getAutoFlip(){ return (AutoFlipSettings)getField(PresetField.Autoforward); }
	
	@Override
	protected void loadParameters(Map<String, String> m, MembersArray<PresetField>.Fields f) {
		
		// Preset's own fields load first. Each of the six slots below is set on both branches, so
		// the getters and buildParameters always find a value.
		super.loadParameters(m, f);
		
		AutoForwardParameters a;
		if (m.containsKey("AF"))
			a = AutoForwardParameters.createWithKey(this, m.get("AF"));
		else
			a = AutoForwardParameters.create(this);
		f.set(PresetField.Autoforward, a);
		
		
		ShapeSettings p;
		if (m.containsKey("Pointer"))
			p = ShapeSettings.parse(this, m.get("Pointer"));
		else
			p = ShapeSettings.create(this);
		f.set(PresetField.Pointer, p);

		SubtitlesParameters n;
		if (m.containsKey("Subtitles"))
			n = SubtitlesParameters.parse(this, m.get("Subtitles"));
		else
			n = SubtitlesParameters.parse(this);
		f.set(PresetField.Subtitles, n);

		TextStyle w;
		if (m.containsKey("Word"))
			w = TextStyle.create(this, m.get("Word"));
		else
			w = TextStyle.create(this);
		f.set(PresetField.Word, w);
		
		// The "Play" key fills the Playback slot, while the Play slot comes from "PT" below;
		// buildParameters uses the same mapping.
		com.zenvitor.android.entities.settings.SlideSettings stg;
		if (m.containsKey("Play"))
			stg = com.zenvitor.android.entities.settings.SlideSettings.parse(this, m.get("Play"));
		else
			stg = com.zenvitor.android.entities.settings.SlideSettings.parse(this, "");
		f.set(PresetField.Playback, stg);
		
		GameSettings g;
		if (m.containsKey("PT"))
			g = GameSettings.create(this, m.get("PT"));
		else
			g = GameSettings.create(this);
		
		// mirror mode falls back to none
		if (g.getMode() == GameMode.MIRROR)
			g.setMode(GameMode.NONE);
		
		// The mode is replaced after parsing, so a stored MIRROR is written back as NONE on the
		// next serialize.
		f.set(PresetField.Play, g);
	}

	@Override
	protected Map<String, String> buildParameters(int level,
			DetailLevel detail) {
		// Example: at level 1, every child serializes at level 2. An entry added by super under
		// one of these six keys is replaced.
		int childLevel = level + 1;
		Map<String, String> m = super.buildParameters(level, detail);
		m.put("PT", getObjectField(PresetField.Play).serialize(childLevel, detail));
		m.put("AF", getObjectField(PresetField.Autoforward).serialize(childLevel, detail));
		m.put("Pointer", getObjectField(PresetField.Pointer).serialize(childLevel, detail));
		m.put("Subtitles", getObjectField(PresetField.Subtitles).serialize(childLevel, detail));
		m.put("Word", getObjectField(PresetField.Word).serialize(childLevel, detail));
		m.put("Play", getObjectField(PresetField.Playback).serialize(childLevel, detail));
		return m;
	}


}
