/*
 * Declares no members beyond those it inherits from SortableEntry.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.entries.SortableEntry;

public interface ExtendedSettings  extends SortableEntry
{
}
