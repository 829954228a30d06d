package com.zenvitor.android.entities.entries2;

/**
 * playType and iconType are not handled by the BaseEntry copy constructor.
 */
public class ExtraEntry extends BaseEntry {

	public int playType;
	public int iconType;
}
