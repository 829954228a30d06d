/*
 * Feeds CountryArea rows to a SectionalListView, making or reusing a CountryView holder per row
 * and binding the row's item to it, and maps an area id back to its row index through
 * findPosition.
 */
package com.zenvitor.android.travel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.holders.CountryView;
import com.zenvitor.android.ui.custom.SectionalListView;

import java.util.List;

public class AdapterTravelCountry extends SectionalListView.SectionalListAdapter<CountryArea> {

	private final int itemLayout;
	private final LayoutInflater inflater;
	private final Context context;
	
	public AdapterTravelCountry(Context context, ProfileContext environment, int itemLayout){
		super(environment);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;  
	}
	
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift whenever items change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		CountryArea item = getItemAt(position);
		CountryView holder;
		if ( convertView == null) {
			//inflate the layout
			holder = CountryView.create(getEnvironment(), inflater, itemLayout);
		} else {
			// The cast assumes every recycled row carries a CountryView as its tag.
			holder = (CountryView) convertView.getTag();
		}
		//well set up the ViewHolder 
		holder.bind(item);
		return holder.getView();
	}
	
	/**
	 * Linear scan that returns the index of the first item whose id equals areaId exactly, or -1
	 * when areaId is null or nothing matches; items with a null or empty id never match, so for
	 * ids "", "B", "B" and areaId "B" it returns 1.
	 */
	public int findPosition(String areaId){
		int n = -1;
		if (areaId != null){
			List<CountryArea> items = getItems();
        	for (int i = 0; i < items.size(); ++i){
        		CountryArea area = items.get(i);
        		if (!TextUtils.isEmpty(area.getAreaId()) && area.getAreaId().compareTo(areaId) == 0){
        			n = i;
        			break;
        		}
        	}
		}
		return n;
	}
}
