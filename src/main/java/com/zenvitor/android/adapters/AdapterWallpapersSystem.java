/*
 * Shows the built-in wallpapers as tiles, reading the id list from the ProfileBackgrounds
 * singleton on every call, so the count follows that list. Each tile shows its id's image and is
 * highlighted when the id equals selectedId.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.controllers.WallpaperPreviewControl;
import com.zenvitor.android.help_classes.ProfileBackgrounds;

public class AdapterWallpapersSystem extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * -1 until setSelectedId is called.
	 */
	private int selectedId = -1;

	public AdapterWallpapersSystem(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ProfileBackgrounds.INSTANCE.getBackgroundIds().size();
	}

	public Integer getWallpaperId(int position) {
		// Falls back to the position itself when the position is past the end of the id list.
		return ProfileBackgrounds.INSTANCE.getBackgroundIds().size() > position ? ProfileBackgrounds.INSTANCE.getBackgroundIds().get(position) : Integer.valueOf(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getWallpaperId(position);
	}
	
	@Override
	public long getItemId(int position) {
		return ProfileBackgrounds.INSTANCE.getBackgroundIds().size() > position ? ProfileBackgrounds.INSTANCE.getBackgroundIds().get(position) : position;
	}
	
	public void setSelectedId(int id) {
		selectedId = id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int id = getWallpaperId(position);
		WallpaperPreviewControl holder;
		if (convertView == null) {
			holder = new WallpaperPreviewControl(context);
			convertView = holder.getView();
		} else
			holder = (WallpaperPreviewControl) convertView.getTag();
		holder.showImage(id);
		// Compares the resolved id, not the position, so the highlight follows the chosen
		// wallpaper.
		holder.setHighlighted(selectedId == id);
		return convertView;
	}
}
