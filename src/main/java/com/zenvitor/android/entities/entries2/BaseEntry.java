package com.zenvitor.android.entities.entries2;

import com.zenvitor.android.entities.EntityTypes;

/**
 * Fields are public and written directly. compareTo is case-sensitive and needs a non-null key.
 */
public abstract class BaseEntry implements ItemBase {

	public int id;;
	public int count;
	public int countB;
	public int countC;
	public int extraA;
	public int extraB;
	public int extraC;
	public String key;
	public String label = "";
	private String tag = "";
	public EntityTypes.CompletionState completionState = EntityTypes.CompletionState.NEVER;
	
	@Override
	public int getId() {
		return id;
	}
	
	public int getCount() {
		return count;
	}
	
	@Override
	public String getKey() {
		return key;
	}

	public int getCountB() {
		return countB;
	}	
	
	public int getCountC() {
		return countC;
	}
	
	public int compareText(String key) {
		return this.key.compareTo(key);
	}

	@Override
	public int compareTo(String another) {
		return compareText(another);
	}
	
	public void setTag(String value){
		this.tag = value;
	}

	protected BaseEntry(){}
	/**
	 * Copies every field except tag, so a copy starts with an empty tag.
	 */
	protected BaseEntry(BaseEntry entry){
		id = entry.id;
		countB = entry.countB;
		countC = entry.countC;
		count = entry.count;
		extraA = entry.extraA;
		extraB = entry.extraB;
		extraC = entry.extraC;
		key = entry.key;
		label = entry.label;
		completionState = entry.completionState;
	}
}
