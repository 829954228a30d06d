/*
 * Holds the auto-flip options: a used flag, a speed and a minimum slide time. Each getter and
 * setter pair carries the same SettingInfo name, so both accessors map to one stored key
 * (AFIsUsed, AFSpeed, AFSlideMinTime). copyFrom takes its values from another instance of this
 * interface.
 */
package com.zenvitor.android.entities.interfaces;

public interface AutoFlipSettings
{
	public void copyFrom(AutoFlipSettings afs);

	@SettingInfo(name = "AFIsUsed", allowNull = false, nested = false, type = Void.class)
	public boolean isUsed();

	@SettingInfo(name = "AFIsUsed", allowNull = false, nested = false, type = Void.class)
	public void setUsed(boolean bIsUsed);

	@SettingInfo(name = "AFSpeed", allowNull = false, nested = false, type = Void.class)
	public int getSpeed();

	@SettingInfo(name = "AFSpeed", allowNull = false, nested = false, type = Void.class)
	public void setSpeed(int nSpeed);

	@SettingInfo(name = "AFSlideMinTime", allowNull = false, nested = false, type = Void.class)
	public void setSlideMinTime(int nSlideMinTime);

	@SettingInfo(name = "AFSlideMinTime", allowNull = false, nested = false, type = Void.class)
	public int getSlideMinTime();

}
