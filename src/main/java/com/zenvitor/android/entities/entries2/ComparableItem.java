package com.zenvitor.android.entities.entries2;

/**
 * Adds no members to ItemBase.
 */
public interface ComparableItem extends ItemBase{
}
