/*
 * Marker interface extending SortableEntry without new members; BaseEntry implements it.
 */
package com.zenvitor.android.entities.entries;

public interface ItemBase extends SortableEntry {

}
