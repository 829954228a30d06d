package com.zenvitor.android.entities.entries2;

/**
 * Adds no members to SortableEntry.
 */
public interface ItemBase extends SortableEntry {

}
