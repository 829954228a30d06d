/*
 * Shows one area with an icon, a title and a select button, and reports the bound area to a
 * listener when the button is tapped. bindEntry moves the icon callback from the old area to the
 * new one, so icons that load later land only on the current entry. Unlike the level holders, this
 * holder does not tag its root view with itself.
 */
package com.zenvitor.android.travel.holders;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.TravelArea;
import com.zenvitor.travel.android.R;

public class SelectableEntryView extends ProfileHolder implements View.OnClickListener, AvatarIconListener {

	private final View view;
	private ImageView image;
	private TextView title;
	private TextView selectButton;
	private TravelArea entry;
	private OnEntrySelectedListener listener;

	public SelectableEntryView(ProfileContext rm, View view) {
		super(rm);
		this.view = view;
		findViews();
		bindListeners();
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public SelectableEntryView setListener(OnEntrySelectedListener listener) {
		this.listener = listener;
		return this;
	}

	private void findViews() {
		image = (ImageView) view.findViewById(R.id.imgValue);
		title = (TextView) view.findViewById(R.id.txtValue);
		selectButton = (TextView) view.findViewById(R.id.btnSelect);
	}

	private void bindListeners() {
		selectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == selectButton.getId()) {
			if (listener != null)
				listener.onEntrySelected(entry);
		}
	}

	/**
	 * entry must not be null. The title uses the full title, unlike the level views, which use
	 * getSearchText.
	 */
	public void bindEntry(TravelArea entry) {
		if (this.entry != null)
			this.entry.removeImageCallback(this);
		this.entry = entry;
		this.entry.addImageCallback(this);
		title.setText(this.entry.getFullTitle());
		image.setImageDrawable(this.entry.getImageDrawable());
	}

	/**
	 * Hides or shows the whole root view, not just the image or title.
	 */
	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	@Override
	public void onIconLoaded(BitmapDrawable image) {
		if (image != null) {
			this.image.setImageDrawable(image);
		}
	}

	public static interface OnEntrySelectedListener {
		void onEntrySelected(TravelArea entry);
	}
}
