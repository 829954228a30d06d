/*
 * Shows user-chosen images as wallpaper tiles, one WallpaperControl per row, and highlights the
 * tile whose URL matches the selected path. Images narrower than 600 are dropped when items are
 * set.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.controllers.WallpaperControl;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class AdapterWallpapersCustom extends BaseAdapter  {
	private final Context context;
	private final ProfileContext environment;
	private List<ImageInfo> entries = new ArrayList<ImageInfo>();
	/**
	 * Starts empty, so no tile is highlighted until a path is set.
	 */
	private String selectedPath = "";
	
	public AdapterWallpapersCustom(Context context, ProfileContext environment) {
		this.context = context;
		this.environment = environment;
	}

	// Only images at least 600 wide are offered as wallpapers.
	public void setItems(List<ImageInfo> wallpapers) {
		entries = new ArrayList<ImageInfo>();
		for (ImageInfo wallpaper : wallpapers) {
			if (wallpaper.getWidth() >= 600)
				entries.add(wallpaper);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	public ImageInfo getEntry(int position) {
		// Returns null past the end of the list.
		return entries.size() > position ? entries.get(position) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPath(String path) {
		// Does not notify the list, so visible tiles keep their old highlight until they are
		// rebound.
		selectedPath = path;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageInfo wallpaper = getEntry(position);
		WallpaperControl holder;
		if (convertView == null) {
			holder = new WallpaperControl(environment, context);
			convertView = holder.getView();
		} else
			holder = (WallpaperControl) convertView.getTag();
		holder.loadImage(wallpaper.getUrl());
		// compareTo returns 0 exactly when the strings are equal, so only the matching URL is
		// highlighted.
		holder.setHighlighted(selectedPath.compareTo(wallpaper.getUrl()) == 0);
		return convertView;
	}
}
