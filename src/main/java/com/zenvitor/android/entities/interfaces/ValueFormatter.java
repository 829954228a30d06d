/*
 * Turns an int value into a string for a given DetailLevel.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;

public interface ValueFormatter
{
	public String serialize(int nValue, EntityTypes.DetailLevel dl);
}
