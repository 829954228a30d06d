/*
 * Root of a slide's settings: a Boolean enabled flag that may be null, the key and item kind from
 * SettingsNode, and getters for the playback, word, Ptr, subtitles and auto-flip groups, each
 * marked nested with its group interface as type.
 */
package com.zenvitor.android.entities.interfaces;

public interface SlideSettings extends SettingsNode, Marker2
{
	public Boolean getEnabled();

	@SettingInfo(name = "Playback", allowNull = false, nested = true, type = PlaybackSettings.class)
	public PlaybackSettings getPlayback();

	@SettingInfo(name = "Word", allowNull = false, nested = true, type = WordSettings.class)
	public WordSettings getWord();

	@SettingInfo(name = "Ptr", allowNull = false, nested = true, type = PtrSettings.class)
	public PtrSettings getPtr();

	@SettingInfo(name = "Ptr", allowNull = false, nested = true, type = SubtitlesSettings.class)
	public SubtitlesSettings getSubtitles();

	@SettingInfo(name = "Ptr", allowNull = false, nested = true, type = AutoFlipSettings.class)
	public AutoFlipSettings getAutoFlip();
}
