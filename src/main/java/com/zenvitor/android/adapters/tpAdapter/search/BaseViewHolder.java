/*
 * Gives RecyclerView holders a typed bind method that fills the row's views from one item.
 */
package com.zenvitor.android.adapters.tpAdapter.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder <T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }


    public abstract void bind(T data);
}
