/*
 * Mutable holder whose public fields back the ItemCounts accessors; productId, objectId and type
 * come back unchanged from the matching getters.
 */
package com.zenvitor.android.entities.entries;

public class CountsData implements ItemCounts {

	public int id;
	public int proxyId;
	public int productId;
	public int objectId;
	public int type;
	
	@Override
	public int getLocalId() {
		return proxyId;
	}

	@Override
	public void setLocalId(int value) {
		id = value;
	}

	@Override
	public int getProductId() {
		return productId;
	}

	@Override
	public int getObjectId() {		
		return objectId;
	}

	@Override
	public int getItemType() {
		return type;
	}
	
}
