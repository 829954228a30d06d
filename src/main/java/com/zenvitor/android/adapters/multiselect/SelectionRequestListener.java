/*
 * Asked whether a row's check change may stand; returning false reverts it.
 */
package com.zenvitor.android.adapters.multiselect;

public interface SelectionRequestListener {
    public boolean requestSelection(int position, boolean checked);
}
