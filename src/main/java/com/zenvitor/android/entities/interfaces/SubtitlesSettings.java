/*
 * Holds the subtitle options: a FontSettings font reached through a getter, and current and next
 * flags whose getter and setter pairs each share one SettingInfo key.
 */
package com.zenvitor.android.entities.interfaces;

public interface SubtitlesSettings
{
	void copyFrom(SubtitlesSettings subtitlesSettings);

	@SettingInfo(name = "SubtitlesFont", allowNull = false, nested = false, type = Void.class)
	public FontSettings getFont();

	@SettingInfo(name = "SubtitlesCurrent", allowNull = false, nested = false, type = Void.class)
	public boolean isCurrent();

	@SettingInfo(name = "SubtitlesCurrent", allowNull = false, nested = false, type = Void.class)
	public void setCurrent(boolean bCurrent);

	/**
	 * The key string ends in a space; getter and setter must keep exactly the same string to share
	 * one key.
	 */
	@SettingInfo(name = "SubtitlesNext ", allowNull = false, nested = false, type = Void.class)
	public boolean isNext();

	@SettingInfo(name = "SubtitlesNext ", allowNull = false, nested = false, type = Void.class)
	public void setNext(boolean bNext);
}
