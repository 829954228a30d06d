/*
 * Play mode built on a KeyCombination, with copyFrom to take values and duplicate to return a new
 * instance.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.settings.KeyCombination;

public interface PlayModeSettings
{
	public KeyCombination getKeys();
	
	public void copyFrom(PlayModeSettings ptType);
	
	public PlayModeSettings duplicate();
}
