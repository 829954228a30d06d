/*
 * Mirrors a BaseAdapter into a LinearLayout with no view recycling: every data change removes all
 * children and adds one new view for each adapter position, so cost grows with the item count.
 */
package com.zenvitor.android.controllers;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class AdapterContainer{
	private BaseAdapter adapter;
	private LinearLayout container;

	public AdapterContainer(LinearLayout container){
		this.container = container;
	}
	
	public void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged() {
				super.onChanged();
				refreshViews();
			}
		});
		refreshViews();
	}
	
	private void refreshViews(){
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); ++i){
			// Passing null for convertView and parent makes the adapter build a new view for every
			// position.
			container.addView(adapter.getView(i, null, null));
		}
	}
}
