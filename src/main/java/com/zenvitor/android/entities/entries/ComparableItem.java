/*
 * Marker interface adding nothing beyond ItemBase; DefaultEntry implements it.
 */
package com.zenvitor.android.entities.entries;

public interface ComparableItem extends ItemBase{
}
