package com.zenvitor.android.entities;

import com.zenvitor.android.entities.entries2.SortableEntry;

/**
 * Marker interface with no members beyond SortableEntry.
 */
public interface IContentEntity extends SortableEntry {
}
