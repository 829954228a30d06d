/*
 * Wraps one section view made of a clickable title row, an icon and a two-row grid that scrolls
 * sideways, and sends its clicks to one SectionListener. The constructor finds the child views and
 * hooks the title row. setAdapter then installs the grid and turns each item tap back into an item
 * by looking its position up in the adapter's list. The listener can be set before or after the
 * adapter, because each click reads the field only when it happens.
 */
package com.zenvitor.android.controllers.fields;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.RecyclerHostAdapter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class GridSectionHolder<T> implements View.OnClickListener {

    private TextView titleView;

    private LinearLayout titleLayout;

    private ImageView iconView;

    private RecyclerView recyclerView;

    private RecyclerHostAdapter adapter;

    private SectionListener listener;

    public GridSectionHolder(View root){
        bindViews(root);
        bindClick();
    }

    private void bindViews(View root) {
        titleView  = (TextView) root.findViewById(R.id.tv_title);
        iconView   = (ImageView) root.findViewById(R.id.iv_icon);
        titleLayout = (LinearLayout) root.findViewById(R.id.ll_title);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    }

    /**
     * An adapter that is null or has no items is ignored, and any adapter and layout set earlier
     * stay in place.
     */
    public void setAdapter(RecyclerHostAdapter adapter){
        if(adapter == null || adapter.getItems().size() <= 0)
            return;
        this.adapter = adapter;
        // A span count of 2 with horizontal orientation gives two rows filled column by column:
        // with five items the columns hold items 0 and 1, then 2 and 3, then 4 alone.
        GridLayoutManager manager = new GridLayoutManager(ProgramHelper.getContext(), 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(this.adapter);
        adapter.setOnItemClickListener(new RecyclerHostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is looked up in the adapter's current item list at tap time, so it
                // must still be a valid index into that list.
                if(listener != null)
                    listener.onItemClick(GridSectionHolder.this.adapter.getItems().get(position));
            }
        });
    }

    public void setTitle(String sectionTitle){
        titleView.setText(sectionTitle);
    }

    public void setIcon(int drawableId){
        iconView.setImageDrawable(ProgramHelper.getDrawable(drawableId));
    }

    private void bindClick(){
        titleLayout.setOnClickListener(this);
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The id check limits the header callback to the title row, even though the holder itself
        // is the click listener.
        if(v.getId() == titleLayout.getId() && listener != null )
            listener.onHeaderClick();
    }

    public interface SectionListener<T>{
        void onItemClick(T tAs);
        void onHeaderClick();
    }
}
