/*
 * Shows a list of strings as single-text rows, keeping each row's TextView in a DialogHolder tag
 * so recycled rows skip findViewById.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

import java.util.ArrayList;

public class AdapterDialog extends BaseAdapter {

    private ArrayList<String> list = new ArrayList<String>();
    private final LayoutInflater inflater;

    public AdapterDialog(ArrayList<String> list, Context context) {
        // Keeps the caller's list itself, replacing the empty list from the field initializer.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        getItemViewType(position);
        DialogHolder holder = null;
        // First use of a row: inflate it and cache its TextView in the tag; later calls read the
        // holder back.
        if (convertView == null) {
            holder = new DialogHolder();
            convertView = inflater.inflate(R.layout.spnnier_item, null);

            holder.label = (TextView) convertView
                    .findViewById(R.id.tv_spnnier_item);

            convertView.setTag(holder);
        } else {
            holder = (DialogHolder) convertView.getTag();
        }

        // Reads the list at bind time, so an index past its end throws.
        holder.label.setText(list.get(position));
        return convertView;
    }

    class DialogHolder {
        private TextView label;
    }

}
