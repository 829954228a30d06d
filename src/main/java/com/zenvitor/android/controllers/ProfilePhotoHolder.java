/*
 * A view holder for a profile header: a background image, an edit button and a row of photo
 * thumbnails taken from a BaseAdapter. Thumbnail size and margin are computed once, on the first
 * global layout of the row's root, and kept in static fields shared by every instance. Until then
 * refreshPhotos does nothing. setAdapter registers an observer so each data change rebuilds the
 * row, and the first layout triggers a build as well.
 */
package com.zenvitor.android.controllers;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.travel.android.R;

public class ProfilePhotoHolder extends SettingsItemHolder implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Static, so once any holder has done its first layout, later holders reuse the sizes and
	 * register no listener.
	 */
	private static boolean initialized;
	private static int itemMargin = -1;
	private static int itemSize = -1;
	private ImageView backgroundImage;
	private View editButton;
	private LinearLayout photosLayout;
	private View photosRoot;
	private BaseAdapter photoAdapter;
	private BitmapLoader callback;

	public ProfilePhotoHolder(View itemView, BitmapLoader callback) {
		super(itemView);
		this.callback = callback;
		bindViews();
		registerLayoutListener();
	}

	private void bindViews() {
		backgroundImage = (ImageView) itemView.findViewById(R.id.imgBackground);
		editButton = itemView.findViewById(R.id.btnEditBackground);
		photosRoot = itemView.findViewById(R.id.pnlRootProfilePhotoItems);
		photosLayout = (LinearLayout) itemView.findViewById(R.id.pnlProfilePhotoItems);
	}

	private void registerLayoutListener() {
		// sizes are computed once from the first layout pass
		if (itemMargin == -1 || itemSize == -1) {
			ViewTreeObserver vto = photosRoot.getViewTreeObserver();
			// The listener stays registered, and later layouts return early because initialized is
			// already set.
			vto.addOnGlobalLayoutListener(this);
		}
	}

	public void setBackgroundImage(int resId) {
		// The background is decoded at 90% of the screen width.
		backgroundImage.setImageBitmap(ImageHelper.getAppResourceBitmap(resId, (int)(My.Device.getScreenWidth() * 0.9f)));
	}

	public void setAdapter(BaseAdapter adapter) {
		photoAdapter = adapter;
		photoAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				super.onChanged();
				refreshPhotos();
			}
		});
		refreshPhotos();
	}

	@Override
	public void onGlobalLayout() {
		if (!initialized) {
			initialized = true;
			// Example: a root 500 wide and 80 tall gives referWidth min(100, 80) = 80, a margin of
			// 9 (9.6 truncated) and an item size of (500 − 54) / 5 = 89.
			float referWidth = photosRoot.getWidth() / 5f;
			referWidth = Math.min(referWidth, (float)photosRoot.getHeight());
			itemMargin = (int)(referWidth * 0.12f);
			int calculatedWidth = photosRoot.getWidth();
			itemSize = (calculatedWidth - itemMargin * 6) / 5;

			photosLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			refreshPhotos();
		}
	}

	private void refreshPhotos() {
		if (initialized) {
			photosLayout.removeAllViews();
			// Each view is built fresh with no convertView and no parent; the last one also gets a
			// right margin, so five items and six margins fill the width.
			for (int ind = 0; ind < photoAdapter.getCount(); ind++) {
				View photoView = photoAdapter.getView(ind, null, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
				if (ind + 1 == photoAdapter.getCount())
					params.setMargins(itemMargin, 0, itemMargin, 0);
				else
					params.setMargins(itemMargin, 0, 0, 0);
				photosLayout.addView(photoView, params);
			}
		}
	}

	/**
	 * The photo row takes taps only while editable.
	 */
	public void setEditable(boolean editable) {
		photosLayout.setEnabled(editable);
	}

	public void setBackgroundId(Integer backgroundId) {
		// Maps the background id to a drawable resource and shows it.
		setBackgroundImage(ProfileBackgrounds.INSTANCE.getDrawableRes(backgroundId));
	}

	public void hideEditButton(boolean hidden) {
		// GONE also removes the button from layout, not just from view.
		editButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == editButton.getId()){
			
		}
	}
}
