/*
 * Lists the Region enum values as text rows, dropping USA and ASIA_DEV unless the network config
 * reports developer mode.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitor.android.help_classes.RegionHelper;
import com.zenvitor.android.help_classes.RegionHelper.Region;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdapterCurrentLocation extends BaseAdapter 
{
	private final boolean includeRestricted;
	private final LayoutInflater inflater;
	private List<Region> locations;
	
	public AdapterCurrentLocation(Context context)
	{
	    inflater = LayoutInflater.from(context);
		// Read once at construction; later config changes do not re-filter.
		includeRestricted = AppConfig.instance.getNetworkConfig().isDeveloperMode();
		locations = new ArrayList<Region>(Arrays.asList(Region.values()));	
		removeRestricted(locations);
	}
	
	private void removeRestricted(List<Region> list) {
		if (!includeRestricted) {
			// Walks backwards so each removal leaves the indexes still to be visited unchanged.
			for(int i = list.size() - 1; i >= 0 ; --i)			
				if (list.get(i) == Region.USA || list.get(i) == Region.ASIA_DEV)
					list.remove(i);			
		}
	}
	
	/**
	 * The given list is kept and filtered in place, so the caller's list loses restricted regions
	 * too and must be modifiable outside developer mode.
	 */
	public void setLocations(List<Region> items)
	{
		locations = items;
		removeRestricted(locations);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return locations.size();
	}
	
	public Region getLocationAt(int pos) {
		// Returns null at or past the end.
		return locations.size() > pos ? locations.get(pos) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return getLocationAt(position);
	}

	@Override
	public View getView(int pos, View view, ViewGroup container)
	{
		Region item = getLocationAt(pos);
		// A new row is inflated on every call; the recycled view is not used.
		View rowView = inflater.inflate(R.layout.control_text, null);
        ((TextView)rowView.findViewById(R.id.txtValue)).setText(RegionHelper.getRegionName(item));
		
	    return rowView;
	}
}
