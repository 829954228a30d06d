/*
 * Feeds CityCountyArea rows to a SectionalListView: getView makes a CityCountyView holder for a
 * fresh row or takes it from a recycled row's tag, then binds that row's item; the items and
 * environment come from the base adapter.
 */
package com.zenvitor.android.travel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.holders.CityCountyView;
import com.zenvitor.android.ui.custom.SectionalListView;

public class AdapterTravelCityCounty extends SectionalListView.SectionalListAdapter<CityCountyArea> {

	private final int itemLayout;
	private final LayoutInflater inflater;
	private final Context context;
	
	public AdapterTravelCityCounty(Context context, ProfileContext environment, int itemLayout){
		super(environment);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		CityCountyArea item = getItemAt(position);
		CityCountyView holder;
		if ( convertView == null) {
			//inflate the layout 
			holder = CityCountyView.create(getEnvironment(), inflater, itemLayout, false);
		} else {
			// The cast assumes every recycled row carries a CityCountyView as its tag.
			holder = (CityCountyView) convertView.getTag();
		}
		//well set up the ViewHolder 
		holder.bind(item);
		return holder.getView();
	}	
}
