/*
 * Holds how a word is drawn: font choice, size, double spacing, font group id, display modes,
 * letter case, split-audio use, and text, outline and shadow colors with an outline width. Each
 * annotated getter and setter pair shares one SettingInfo name, so both accessors map to one
 * stored key. The FontSettings used here is the class from the settings package, wrapped in
 * TypedSettings, not the interface of the same name in this package.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.settings.FontSettings;
import com.zenvitor.android.entities.settings.TypedSettings;

import java.util.EnumSet;

public interface WordSettings
{
	void copyFrom(WordSettings v);

	/**
	 * The font is wrapped in TypedSettings, so it may be a specific FontSettings value or a
	 * dynamic selection described by an id, a selection mode and a custom type.
	 */
	@SettingInfo(name = "FontName", allowNull = false, nested = false, type = Void.class)
	public TypedSettings<FontSettings> getFontName();

	@SettingInfo(name = "WordFontSize", allowNull = false, nested = false, type = Void.class)
	public int getFontSize();

	@SettingInfo(name = "WordFontSize", allowNull = false, nested = false, type = Void.class)
	public void setFontSize(int nWordFontSize);

	@SettingInfo(name = "WordDoubleSpace", allowNull = false, nested = false, type = Void.class)
	public boolean isDoubleSpace();

	@SettingInfo(name = "WordDoubleSpace", allowNull = false, nested = false, type = Void.class)
	public void setDoubleSpace(boolean bWordDoubleSpace);

	@SettingInfo(name = "FontGroupId", allowNull = false, nested = false, type = Void.class)
	public int getFontGroupId();
	
	@SettingInfo(name = "FontGroupId", allowNull = false, nested = false, type = Void.class)
	public void setFontGroupId(int id);

	/**
	 * An EnumSet lets several VoiceSplitMode values be active together.
	 */
	@SettingInfo(name = "WordDisplayMode", allowNull = false, nested = false, type = Void.class)
	public EnumSet<EntityTypes.VoiceSplitMode> getDisplayMode();

	@SettingInfo(name = "WordDisplayMode", allowNull = false, nested = false, type = Void.class)
	public void setDisplayMode(EnumSet<EntityTypes.VoiceSplitMode> dmDisplayMode);

	@SettingInfo(name = "WordLetterCase", allowNull = false, nested = false, type = Void.class)
	public void setLetterCase(EntityTypes.CaseMode lcLetterCase);

	@SettingInfo(name = "WordLetterCase", allowNull = false, nested = false, type = Void.class)
	public EntityTypes.CaseMode getLetterCase();

	@SettingInfo(name = "WordUseSplitAudio", allowNull = false, nested = false, type = Void.class)
	public boolean isUseSplitAudio();

	@SettingInfo(name = "WordUseSplitAudio", allowNull = false, nested = false, type = Void.class)
	public void setUseSplitAudio(boolean bUseSplitAudio);

	/**
	 * The three color getters and getOutlineWidth carry no SettingInfo, so no stored key is
	 * declared for them here.
	 */
	public ColorSettings getTextColor();

	public ColorSettings getOutlineColor();

	public ColorSettings getShadowColor();

	public int getOutlineWidth();
}
