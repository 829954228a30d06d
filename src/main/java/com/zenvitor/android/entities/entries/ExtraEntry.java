package com.zenvitor.android.entities.entries;

/**
 * playType and iconType are not handled by the BaseEntry copy constructor.
 */
public class ExtraEntry extends BaseEntry {

	public int playType;
	public int iconType;
}
