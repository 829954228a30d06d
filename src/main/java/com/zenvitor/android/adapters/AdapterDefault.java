/*
 * Lets each IconTextItem build its own row view; the item list starts empty and no method shown
 * here adds to it.
 */
package com.zenvitor.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.messages.IconTextItem;

import java.util.ArrayList;
import java.util.List;

public class AdapterDefault extends BaseAdapter 
{
	private List<IconTextItem> items = new ArrayList<IconTextItem>();
	
	@Override
	public Object getItem(int position)
    {
        return getItemAt(position);
    }

	@Override
	public int getCount() {
		return items.size();
	}
	
	public IconTextItem getItemAt(int pos) {
		return items.size() > pos ? items.get(pos) : null;
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup container) {
		// The recycled view and container are passed through so the item can reuse the view; an
		// index past the end gives a null item.
		return getItemAt(pos).buildView(pos, view, container);
	}
}
