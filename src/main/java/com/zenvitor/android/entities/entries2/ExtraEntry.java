package com.zenvitor.android.entities.entries2;

/**
 * extraD and extraE are not handled by the BaseEntry copy constructor.
 */
public class ExtraEntry extends BaseEntry {

	public int extraD;
	public int extraE;
}
