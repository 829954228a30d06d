/*
 * Shows a titled settings row whose values are views produced by a BaseAdapter and stacked in a
 * plain LinearLayout. An optional edit button is inflated from a ViewStub on first use. Each time
 * the adapter reports a change, every item view is discarded and built again, and the listener
 * from setItemClick is attached to each one when clickable is true.
 */
package com.zenvitor.android.controllers;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenvitor.travel.android.R;

public class ListValueController extends SettingsItemHolder {
	private HeaderTextHolder textHolder;
	private ButtonItemHolder editHolder;
	private LinearLayout itemsPanel;
	private ViewStub editStub;
	private BaseAdapter adapter;
	private boolean clickable;
	private View.OnClickListener itemClickListener;
	private DataSetObserver adapterObserver;

    public HeaderTextHolder getTextHolder() {
		if (textHolder == null)
			textHolder = new HeaderTextHolder(itemView);
		return textHolder;
	}
	
	/**
	 * ViewStub.inflate can only be called once, so the holder is cached and later calls reuse it.
	 */
	public ButtonItemHolder getEditHolder() {
		if (editHolder == null)
			editHolder = new ButtonItemHolder(editStub.inflate());
		return editHolder;
	}
	
	public ListValueController(View view){
		super(view);
		bindViews();
	}

    /**
     * Can be called before setAdapter; the flag and the listener are stored and applied by the
     * first rebuild. If an adapter is already set, notifying it makes the observer rebuild the
     * items so the new setting takes effect.
     */
    public void setItemClick(boolean value, View.OnClickListener listener){
		clickable = value;
		itemClickListener = listener;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	private void bindViews() {
		itemsPanel = (LinearLayout)itemView.findViewById(R.id.pnlValues);
		editStub = (ViewStub)itemView.findViewById(R.id.stubViewEdit);
	}
	
	public void setText(String text){
		getTextHolder().setText(text);
	}
	
	/**
	 * Unregisters the observer from any previous adapter so that adapter's changes stop rebuilding
	 * this row. adapter must not be null, because registerDataSetObserver is called on it
	 * directly.
	 */
	public void setAdapter(BaseAdapter adapter){
		if (this.adapter != null && adapterObserver != null)
			this.adapter.unregisterDataSetObserver(adapterObserver);
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(adapterObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				rebuildItems();
			}
		});
		rebuildItems();
	}
	
	private void rebuildItems(){
		itemsPanel.removeAllViews();
		// getView receives no convertView and no parent, so the adapter must create a new view for
		// every position and nothing is recycled.
		for(int i = 0; i < adapter.getCount(); ++i){
			View view = adapter.getView(i, null, null);
			if (clickable)
				view.setOnClickListener(itemClickListener);
			itemsPanel.addView(view);
		}
	}
	
	public void setEditClickListener(View.OnClickListener listener){
		getEditHolder().setClickListener(listener);
	}
	
	public void setEditText(String text){
		getEditHolder().setButtonText(text);
	}
}
