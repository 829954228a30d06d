/*
 * BaseEntry with no additions, also tagged with the ComparableItem marker interface.
 */
package com.zenvitor.android.entities.entries;

public class DefaultEntry extends BaseEntry implements ComparableItem {

}
