/*
 * Describes a color as an int plus a ShuffleMode kind, copyable from another instance.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;

public interface ColorSettings
{
	public int getColor();
	public EntityTypes.ShuffleMode getColorKind();

	public void copyFrom(ColorSettings foColorSitting);
}
