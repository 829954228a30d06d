/*
 * Receives selection counts as (selected, maximum) pairs after selection requests.
 */
package com.zenvitor.android.adapters.multiselect;

import android.util.Pair;

public interface SelectionChangeListener <T extends Selectable> {
    public void onSelectionCountChanged(Pair<Integer, Integer> selectionCounter);
}
