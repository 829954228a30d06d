/*
 * Fills a simple one-line list with map apps. Each row is a package name shown as its installed
 * app label, or as the raw name when that package is not found.
 */
package com.zenvitor.android.map;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed map apps by their label, one row per package name.
 */
public class AdapterMaps extends BaseAdapter {
    private final Context context;
    private List<String> packages = new ArrayList<>();

    public AdapterMaps(Context context) {
        this.context = context;
    }

    public void setPackages(List<String> packages) {
        // Keeps the given list itself rather than a copy, and null becomes empty. It does not
        // notify the view, so the caller must refresh it.
        this.packages = packages != null ? packages : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the package name String, not a label.
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when no recycled view is offered. A recycled row just gets its
            // text replaced.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String packageName = packages.get(position);
        CharSequence label = packageName;
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for no extra metadata; only the label is needed.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: show the package name
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(label);
        return convertView;
    }
}
