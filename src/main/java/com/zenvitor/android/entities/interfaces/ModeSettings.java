/*
 * Pairs an int id with a GameMode, read through two getters.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;

public interface ModeSettings
{
	public int getId();
	public EntityTypes.GameMode getMode();
}
