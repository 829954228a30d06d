package com.zenvitor.android.entities.entries2;

/**
 * BaseEntry with a note field carried across copies.
 */
public class CopyableEntry extends BaseEntry {

	/**
	 * Copies note as well as the base fields.
	 */
	public CopyableEntry(CopyableEntry entry){
		super(entry);
		note = entry.note;
	}
	
	public CopyableEntry(){
		super();
	}
	
	public String note;
}
