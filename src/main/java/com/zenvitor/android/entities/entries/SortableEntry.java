/*
 * Joins IEntry with Comparable<String> so entries can be compared against a plain text key.
 */
package com.zenvitor.android.entities.entries;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface SortableEntry extends IEntry, Comparable<String> {
	@Override
	public int getId();
	public String getKey();
}
