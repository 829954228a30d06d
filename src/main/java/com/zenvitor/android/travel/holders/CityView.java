/*
 * List-row holder for a city area. It tags its root view with itself so the holder can be
 * recovered through getTag, and the constructor flag shows or hides the image. bind moves the icon
 * callback from the old area to the new one, so a late-loading icon only reaches the row's current
 * area.
 */
package com.zenvitor.android.travel.holders;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.travel.android.R;

public class CityView extends ProfileHolder implements AvatarIconListener {

	private final View view;
	private final boolean showImage;
	private ImageView image;
	private TextView title;
	private View arrow;
	private CityArea entry;
	
	private CityView(ProfileContext rm, View view, boolean bshowImage) {
		super(rm);
		this.view = view;
		showImage = bshowImage;
		findViews();
		this.view.setTag(this);
	}

	public View getView() {
		return view;
	}
	
	private void findViews() {
		image = (ImageView) view.findViewById(R.id.imgValue);
		title = (TextView) view.findViewById(R.id.txtValue);
		arrow = view.findViewById(R.id.imgNext);
		if (showImage) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * e must not be null. The next-arrow is hidden when the area is a bottom level with nothing
	 * beneath it.
	 */
	public void bind(CityArea e) {
		if (entry != null)
			entry.removeImageCallback(this);
		entry = e;
		entry.addImageCallback(this);
		title.setText(entry.getSearchText());
		image.setImageDrawable(entry.getImageDrawable());
		arrow.setVisibility(entry.isBottom() ? View.GONE : View.VISIBLE);
	}

	public static CityView create(ProfileContext rm, LayoutInflater inflater, int layoutResId, boolean bshowImage) {
		return new CityView(rm, inflater.inflate(layoutResId, null), bshowImage);
	}

	@Override
	public void onIconLoaded(BitmapDrawable image) {
		if (image != null) {
			this.image.setImageDrawable(image);
		}
	}
}
