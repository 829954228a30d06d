package com.zenvitor.android.entities.entries;

/**
 * BaseEntry with a guid field carried across copies.
 */
public class CopyableEntry extends BaseEntry {

	/**
	 * Copies guid as well as the base fields.
	 */
	public CopyableEntry(CopyableEntry entry){
		super(entry);
		guid = entry.guid;
	}
	
	public CopyableEntry(){
		super();
	}
	
	public String guid;
}
