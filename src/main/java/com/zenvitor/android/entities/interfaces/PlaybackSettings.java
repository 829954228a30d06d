/*
 * Gathers a slide's playback options: which media may play (sound, picture sound, picture, video),
 * whether words go with video or pictures, voice, size-reduction and forced-audio flags, word
 * order, slide count and two background colors. Most settings are a getter and setter pair that
 * share one SettingInfo name, so both accessors map to one stored key. Every annotated accessor is
 * marked allowNull false and not nested, with Void as type. SlideSettings reaches this object
 * through its nested Playback key, and copyFrom takes values from another PlaybackSettings.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;

public interface PlaybackSettings
{
	public void copyFrom(PlaybackSettings ps);

	/**
	 * Only a getter is declared here, so the play mode is reached as a PlayModeSettings object
	 * instead of being replaced through this interface.
	 */
	@SettingInfo(name = "PlayMode", allowNull = false, nested = false, type = Void.class)
	public PlayModeSettings getPlayMode();

	@SettingInfo(name = "RotateMedia", allowNull = false, nested = false, type = Void.class)
	public boolean isRotateMedia();

	@SettingInfo(name = "RotateMedia", allowNull = false, nested = false, type = Void.class)
	public void setRotateMedia(boolean bRotateMedia);

	@SettingInfo(name = "AllowSound", allowNull = false, nested = false, type = Void.class)
	public boolean isAllowSound();

	@SettingInfo(name = "AllowSound", allowNull = false, nested = false, type = Void.class)
	public void setAllowSound(boolean bAllowSound);
	
	@SettingInfo(name = "AllowPicSound", allowNull = false, nested = false, type = Void.class)
	public boolean isAllowPicSound();

	@SettingInfo(name = "AllowPicSound", allowNull = false, nested = false, type = Void.class)
	public void setAllowPicSound(boolean bAllowPicSound);
	
	@SettingInfo(name = "AllowPicture", allowNull = false, nested = false, type = Void.class)
	public boolean isAllowPicture();

	@SettingInfo(name = "AllowPicture", allowNull = false, nested = false, type = Void.class)
	public void setAllowPicture(boolean bAllowPicture);
	
	@SettingInfo(name = "AllowVideo", allowNull = false, nested = false, type = Void.class)
	public boolean isAllowVideo();
	
	@SettingInfo(name = "AllowVideo", allowNull = false, nested = false, type = Void.class)
	public void setAllowVideo(boolean bAllowVideo);
	
	/**
	 * The key string is WordWithWideo as spelled, and the getter and setter must keep the
	 * identical string to share one key; SettingInfo records the key, not the method name.
	 */
	@SettingInfo(name = "WordWithWideo", allowNull = false, nested = false, type = Void.class)
	public boolean isWordWithVideo();
	
	@SettingInfo(name = "WordWithWideo", allowNull = false, nested = false, type = Void.class)
	public void setWordWithVideo(boolean bWordWithVideo);
	
	@SettingInfo(name = "WordWithPicture", allowNull = false, nested = false, type = Void.class)
	public boolean isWordWithPicture();
	
	@SettingInfo(name = "WordWithPicture", allowNull = false, nested = false, type = Void.class)
	public void setWordWithPicture(boolean bWordWithPicture);
	
	@SettingInfo(name = "KeepVoice", allowNull = false, nested = false, type = Void.class)
	public boolean isKeepVoice();
	
	@SettingInfo(name = "KeepVoice", allowNull = false, nested = false, type = Void.class)
	public void setKeepVoice(boolean bKeepVoice);
	
	@SettingInfo(name = "ReduceIfLarge", allowNull = false, nested = false, type = Void.class)
	public boolean isReduceIfLarge();
	
	@SettingInfo(name = "ReduceIfLarge", allowNull = false, nested = false, type = Void.class)
	public void setReduceIfLarge(boolean bReduceIfLarge);
	
	@SettingInfo(name = "ForceAudio", allowNull = false, nested = false, type = Void.class)
	public boolean isForceAudio();
	
	@SettingInfo(name = "ForceAudio", allowNull = false, nested = false, type = Void.class)
	public void setForceAudio(boolean bForceAudio);
	
	@SettingInfo(name = "WordsOrder", allowNull = false, nested = false, type = Void.class)
	public EntityTypes.OrderType getWordsOrder();
	
	@SettingInfo(name = "WordsOrder", allowNull = false, nested = false, type = Void.class)
	public void setWordsOrder(EntityTypes.OrderType wordsOrderType);
	
	@SettingInfo(name = "SlidesCount", allowNull = false, nested = false, type = Void.class)
	public int getSlidesCount();
	
	@SettingInfo(name = "SlidesCount", allowNull = false, nested = false, type = Void.class)
	public void setSlidesCount(int nSlidesCount);
	
	/**
	 * BackColor and BackMediaColor have only getters and return ColorSettings objects, which carry
	 * both a color value and a ShuffleMode kind.
	 */
	@SettingInfo(name = "BackColor", allowNull = false, nested = false, type = Void.class)
	public ColorSettings getBackColor();
	
	
	@SettingInfo(name = "BackMediaColor", allowNull = false, nested = false, type = Void.class)
	public ColorSettings getBackMediaColor();
}
