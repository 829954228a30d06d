/*
 * Drives a section view with a clickable title, an icon and a single-row horizontal list, and
 * passes item and header taps to one HeaderListener. The constructor finds the child views and
 * attaches a horizontal LinearLayoutManager to the list at once, so setAdapter only has to swap
 * the adapter in. The adapter reports the tapped view, position and item together, and these are
 * passed on unchanged. setVisible shows or collapses the whole section through the stored root
 * view.
 */
package com.zenvitor.android.controllers.fields;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.search.BaseListAdapter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class HorizontalSectionHolder<T> implements View.OnClickListener {
    private View rootView;

    private TextView titleView;

    private LinearLayout titleLayout;

    private ImageView iconView;

    private RecyclerView recyclerView;

    private BaseListAdapter adapter;

    private HeaderListener listener;

    private LinearLayoutManager layoutManager;

    public HorizontalSectionHolder(View root){
        bindViews(root);
        bindClick();
        // The root is kept only for setVisible, which shows or collapses the entire section rather
        // than a single child.
        rootView = root;
    }

    private void bindViews(View root) {
        titleView  = (TextView) root.findViewById(R.id.tv_title);
        iconView   = (ImageView) root.findViewById(R.id.iv_icon);
        titleLayout = (LinearLayout) root.findViewById(R.id.ll_title);
        layoutManager = new LinearLayoutManager(ProgramHelper.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) root.findViewById(R.id.hlistview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
    }

    /**
     * The adapter must not be null, since it is dereferenced at once; each call replaces the
     * previous adapter and its click relay.
     */
    public void setAdapter(BaseListAdapter adapter){
        this.adapter = adapter;
        // Notifying before the adapter is attached has no visible effect on this list; attaching
        // it makes the list read the adapter's data anyway.
        this.adapter.notifyDataSetChanged();
        recyclerView.setAdapter(this.adapter);
        adapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // The listener field is read at tap time, so setListener may be called after
                // setAdapter.
                if(listener != null)
                    listener.onItemClick(view, position, item);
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

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == titleLayout.getId() && listener != null )
            listener.onHeaderClick();
    }

    public void setVisible(boolean visible){
        // GONE rather than INVISIBLE, so a hidden section takes no space in its parent layout.
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface HeaderListener<T>{
        void onItemClick(View view, int position, T item);
        void onHeaderClick();
    }
}
