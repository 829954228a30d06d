/*
 * Binds nearby places to a two-line list, with the name on the first line and the address on the
 * second. The adapter marks at most one row activated, chosen by setSelectedPosition.
 */
package com.zenvitor.android.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists nearby places with name and address; the selected row is marked activated.
 */
public class AdapterNearLocation extends BaseAdapter {
    private final Context context;
    private List<PoiInfo> items = new ArrayList<>();
    /**
     * -1 matches no position, since rows start at 0, so initially no row is activated.
     */
    private int selectedPosition = -1;

    public AdapterNearLocation(Context context) {
        this.context = context;
    }

    public void setItems(List<PoiInfo> items) {
        // Stores the given list itself; null becomes empty. The caller must refresh the view
        // afterwards.
        this.items = items != null ? items : new ArrayList<PoiInfo>();
    }

    public void setSelectedPosition(int position) {
        // Changes only the stored index, so rows already drawn keep their state until the list
        // redraws them.
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiInfo poi = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(poi.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(poi.address);
        // Sets the state both ways, because a recycled row may still be activated from its
        // previous position.
        convertView.setActivated(position == selectedPosition);
        return convertView;
    }
}
