package com.zenvitor.android.entities.entries;

/**
 * One TMerge row: the local (proxy) id, the product and object ids it came from, and the item type.
 * setLocalId receives the merge row id after an insert.
 */
public interface ItemCounts {
	public int getLocalId();
	public void setLocalId(int value);
	public int getProductId();
	public int getObjectId();
	public int getItemType();
}
