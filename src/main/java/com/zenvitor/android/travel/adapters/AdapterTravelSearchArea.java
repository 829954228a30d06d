/*
 * Shows a flat, mixed list of search results in which each TravelArea is drawn by the holder for
 * its area type. setItems swaps in the list and refreshes the view, and getView switches on the
 * item's type. getViewTypeCount and getItemViewType make the list hand back only a recycled row of
 * the same type, so the tag casts in getView match. The showCountryFlag choice reaches province,
 * city and city-county rows but not country rows.
 */
package com.zenvitor.android.travel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.area.ProvinceArea;
import com.zenvitor.android.travel.area.TravelArea;
import com.zenvitor.android.travel.holders.CityCountyView;
import com.zenvitor.android.travel.holders.CityView;
import com.zenvitor.android.travel.holders.CountryView;
import com.zenvitor.android.travel.holders.ProvinceView;

import java.util.ArrayList;
import java.util.List;

public class AdapterTravelSearchArea extends BaseAdapter {

	private final int itemLayout;
	private final LayoutInflater inflater;
	/**
	 * Holds the list passed to setItems itself, not a copy, so later changes to that list show up
	 * here.
	 */
	private List<TravelArea> items;
	private final Context context;
	private final boolean showCountryFlag;
	private ProfileContext environment;

	public AdapterTravelSearchArea(Context context, ProfileContext environment, int itemLayout, boolean isShowCountryFlag){
		this.context = context;
		this.showCountryFlag = isShowCountryFlag;
		this.items = new ArrayList<TravelArea>();
		this.inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
		this.environment = environment;

	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * A position at or past the end gives null instead of throwing.
	 */
	public TravelArea getItemAt(int position) {
		if (items.size() > position)
			return items.get(position);
		return null;
	}
	
	public void setItems(List<TravelArea> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when setItems replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		TravelArea item = getItemAt(position);
		// Each branch reuses convertView only when it is non-null, relying on getItemViewType so
		// that its tag holds the holder type of this branch.
		switch (item.getAreaType())
		{
		case Country:
			CountryView holderCountry;
			if ( convertView == null) 
				//inflate the layout 
				holderCountry = CountryView.create(environment, inflater, itemLayout);
			else 
				holderCountry = (CountryView) convertView.getTag();		
			//well set up the ViewHolder 
			holderCountry.bind((CountryArea)item);
			convertView = holderCountry.getView();
			break;
		case Province:
			ProvinceView holderProvince;
			if ( convertView == null)
				//inflate the layout 
				holderProvince = ProvinceView.create(environment, inflater, itemLayout, showCountryFlag);
			else 
				holderProvince = (ProvinceView) convertView.getTag();
			//well set up the ViewHolder 
			holderProvince.bind((ProvinceArea)item);
			convertView = holderProvince.getView();
			break;
		case City:
			CityView holderCity;
			if ( convertView == null) 
				//inflate the layout 
				holderCity = CityView.create(environment, inflater, itemLayout, showCountryFlag);
			else 
				holderCity = (CityView) convertView.getTag();
			//well set up the ViewHolder 
			holderCity.bind((CityArea)item);
			convertView = holderCity.getView();
			break;
		case CityCounty:
			CityCountyView holderCityCounty;
			if ( convertView == null) 
				//inflate the layout 
				holderCityCounty = CityCountyView.create(environment, inflater, itemLayout, showCountryFlag);
			else 
				holderCityCounty = (CityCountyView) convertView.getTag();
			//well set up the ViewHolder 
			holderCityCounty.bind((CityCountyArea)item);
			convertView = holderCityCounty.getView();
			break;
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per AreaType constant; getItemViewType returns an ordinal, which always
		// stays below this count.
		return TravelArea.AreaType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// A position past the end falls back to the base adapter's view type.
		return items.size() > position ? items.get(position).getAreaType().ordinal() : super.getItemViewType(position);
	}
}
