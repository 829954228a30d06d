/*
 * Concrete BaseEntry subclass that adds no fields or behaviour of its own.
 */
package com.zenvitor.android.entities.entries;

public class ExtendedEntry extends BaseEntry {
}
