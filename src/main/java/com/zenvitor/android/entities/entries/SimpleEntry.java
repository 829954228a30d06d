/*
 * Sortable entry fixed by its constructor arguments. Only id and key are exposed, and comparisons
 * against a String ignore case.
 */
package com.zenvitor.android.entities.entries;

import com.zenvitor.android.entities.EntityTypes;

public class SimpleEntry implements SortableEntry {

	public SimpleEntry(int id, int countB, int countC, String key, EntityTypes.ItemKind kind){
		this.id = id; 
		this.countB = countB;
		this.key = key;
		this.countC = countC;
		this.kind = kind;
	}

	private int id;
	private String key;
	private int countB;
	private int countC;
	private final EntityTypes.ItemKind kind;
	

	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public String getKey() {
		return key;
	}
	
	/**
	 * Ignores case: "apple" against "Banana" compares 'a' with 'b' and gives -1, where BaseEntry's
	 * compare gives 31.
	 */
	public int compareText(String key) {
		return this.key.compareToIgnoreCase(key);
	}

	@Override
	public int compareTo(String another) {
		return compareText(another);
	}
}
