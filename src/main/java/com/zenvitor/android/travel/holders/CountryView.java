/*
 * List-row holder for a country area. It tags its root view with itself for later lookup through
 * getTag and rebinds by moving the icon callback from the old area to the new one. Unlike the
 * other level holders, it has no image flag, so the image keeps whatever visibility the layout
 * gives it.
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
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.travel.android.R;

public class CountryView extends ProfileHolder implements AvatarIconListener {
	private View view;
	private ImageView image;
	private TextView title;
	private View arrow;
	private CountryArea entry;
	
	private CountryView(ProfileContext rm, View view) {
		super(rm);
		this.view = view;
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
	}
	
	/**
	 * e must not be null. The arrow is shown only when the country is not a bottom level.
	 */
	public void bind(CountryArea e) {
		if (entry != null)
			entry.removeImageCallback(this);
		entry = e;
		entry.addImageCallback(this);
		title.setText(entry.getSearchText());
		image.setImageDrawable(entry.getImageDrawable());
		arrow.setVisibility(entry.isBottom() ? View.GONE : View.VISIBLE);
	}

	public static CountryView create(ProfileContext rm, LayoutInflater inflater, int layoutResId) {
		return new CountryView(rm, inflater.inflate(layoutResId, null));
	}

	@Override
	public void onIconLoaded(BitmapDrawable image) {
		if (image != null) {
			this.image.setImageDrawable(image);
		}
	}
}
