package com.zenvitor.android.entities.entries2;

/**
 * Adds nothing to BaseEntry.
 */
public class ExtendedEntry extends BaseEntry {
}
