/*
 * Marker type that adds nothing to SortableEntry; content entity classes implement it.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.entries.SortableEntry;

public interface IContentEntity extends SortableEntry {
}
