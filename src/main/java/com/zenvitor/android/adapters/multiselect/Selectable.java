/*
 * Gives each selectable row a key and its own view holder.
 */
package com.zenvitor.android.adapters.multiselect;

import android.content.Context;

public interface Selectable {
    public String getKey();

    public SelectionHolder createViewHolder(Context context);
}
