/*
 * Provides a base RecyclerView adapter that holds a context, a layout inflater built from that
 * context, an item list and an optional item click listener. Subclasses supply view creation and
 * binding, and the base reports the item count.
 */
package com.zenvitor.android.adapters.tpAdapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected OnItemClickListener itemClickListener;
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a subclass may set items to null without breaking the
        // count.
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object data);
    }
}
