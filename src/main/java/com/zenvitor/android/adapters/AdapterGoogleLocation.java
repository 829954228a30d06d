/*
 * Lists address strings with a check icon shown only on the row at selectedPosition, which starts
 * at -1 so no row is marked.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

import java.util.ArrayList;

public class AdapterGoogleLocation extends BaseAdapter {

	private final Context context;
	private ArrayList<String> addresses = new ArrayList<String>();
	private int selectedPosition = -1;

	public AdapterGoogleLocation(Context context) {
		this.context = context;
	}

	public void setAddresses(ArrayList<String> addresses){
		this.addresses.clear();
		// Copies into the adapter's own list, so later edits to the argument do not show.
		this.addresses.addAll(addresses);
		notifyDataSetChanged();		
	}

	public void setSelectedPosition(int selectedPosition)
	{
		// Does not notify; the icon moves on the next redraw.
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int i) {
		return addresses.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LocationHolder holder = null;

		// The holder looks up the row's views once and is kept as the tag for reuse.
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.layout_item_google_map, null);
			holder = new LocationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LocationHolder)convertView.getTag();
		}

		if(addresses != null) {
			holder.textView.setText(addresses.get(position));
		}

		if(selectedPosition == position)
		{
			holder.selectedIcon.setVisibility(View.VISIBLE);			
		} else
		{
			holder.selectedIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class LocationHolder {

		private final TextView textView;
		private final ImageView selectedIcon;

		public LocationHolder(View view)
		{
			textView = (TextView) view.findViewById(R.id.tv_context);
			selectedIcon = (ImageView)view.findViewById(R.id.iv_select);
		}

	}
}
