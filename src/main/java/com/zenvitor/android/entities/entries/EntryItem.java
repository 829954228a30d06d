/*
 * One requested entry: owner, key and type are fixed at creation, and the only factory, create,
 * always uses type 3, while the stored row and listener are filled in later.
 */
package com.zenvitor.android.entities.entries;

public class EntryItem {
	public final String owner;
	public final String uuid;
	public final int type;
	public UserSettings entry;
	public IdentifiedBase listener;
	
	private EntryItem(String owner, String uuid, int type){
		this.owner = owner;
		this.uuid = uuid;
		this.type = type;
	}
	
	public static EntryItem create(String owner, String uuid) {
		return new EntryItem(owner, uuid, 3);
	}
}
