/*
 * Holds the Ptr options: an on flag, a clear color, auto start with its delay, movement as a
 * PlayMode, size as a FontSize, a show-for-media flag, a type as a SingleDefault and an
 * extra-click flag. Each getter and setter pair shares one SettingInfo name prefixed Ptr, so both
 * accessors map to the same stored key. SlideSettings reaches this object through its nested Ptr
 * key, and copyFrom takes values from another PtrSettings.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;

public interface PtrSettings
{
	/**
	 * Declared without public, but interface methods are public in Java anyway.
	 */
	void copyFrom(PtrSettings pfs);

	@SettingInfo(name = "PtrIsOn", allowNull = false, nested = false, type = Void.class)
	public boolean isOn();

	@SettingInfo(name = "PtrIsOn", allowNull = false, nested = false, type = Void.class)
	public void setOn(boolean on);

	/**
	 * The clear color has only a getter and comes back as a ColorSettings object.
	 */
	@SettingInfo(name = "PtrClr", allowNull = false, nested = false, type = Void.class)
	public ColorSettings getClearColor();

	@SettingInfo(name = "PtrAutoStart", allowNull = false, nested = false, type = Void.class)
	public boolean isAutoStart();

	@SettingInfo(name = "PtrAutoStart", allowNull = false, nested = false, type = Void.class)
	public void setAutoStart(boolean aautoStart);

	@SettingInfo(name = "PtrAutoDelay", allowNull = false, nested = false, type = Void.class)
	public int getAutoDelay();

	@SettingInfo(name = "PtrAutoDelay", allowNull = false, nested = false, type = Void.class)
	public void setAutoDelay(int nAutoDelay);

	@SettingInfo(name = "PtrMovement", allowNull = false, nested = false, type = Void.class)
	public EntityTypes.PlayMode getMovement();

	@SettingInfo(name = "PtrMovement", allowNull = false, nested = false, type = Void.class)
	public void setMovement(EntityTypes.PlayMode pmMovement);

	@SettingInfo(name = "PtrSize", allowNull = false, nested = false, type = Void.class)
	public EntityTypes.FontSize getSize();

	@SettingInfo(name = "PtrSize", allowNull = false, nested = false, type = Void.class)
	public void setSize(EntityTypes.FontSize fsSize);

	@SettingInfo(name = "PtrShowForMedia", allowNull = false, nested = false, type = Void.class)
	public boolean isShowForMedia();

	@SettingInfo(name = "PtrShowForMedia", allowNull = false, nested = false, type = Void.class)
	public void setShowForMedia(boolean bShowForMedia);

	@SettingInfo(name = "PtrType", allowNull = false, nested = false, type = Void.class)
	public EntityTypes.SingleDefault getType();

	@SettingInfo(name = "PtrType", allowNull = false, nested = false, type = Void.class)
	public void setType(EntityTypes.SingleDefault ptType);

	@SettingInfo(name = "PtrXtrClck", allowNull = false, nested = false, type = Void.class)
	public boolean isExtraClick();

	@SettingInfo(name = "PtrXtrClck", allowNull = false, nested = false, type = Void.class)
	public void setExtraClick(boolean bExtraClick);
}
