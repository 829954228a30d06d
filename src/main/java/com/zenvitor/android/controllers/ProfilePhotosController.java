/*
 * Shows a profile header with a background image and a single row of photo thumbnails taken from a
 * BaseAdapter. The first global layout of the photo strip measures its width and height to derive
 * a gap and a square item size, which are kept in static fields shared by all instances; until
 * then refreshPhotos does nothing. Each change notification from the adapter rebuilds the whole
 * strip. The background is either loaded from a resource or requested by url through the profile's
 * server client, with a placeholder shown while it loads.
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
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.travel.android.R;

public class ProfilePhotosController extends SettingsItemHolder implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	public interface PhotoListener {
		void onEditClick();
	}
	private ImageView backgroundView;
	private View editButton;
	private ProfileContext profile;
	private View photosRoot;
	private LinearLayout photosContainer;
	/**
	 * These fields are static, so once any instance has laid out, later instances skip listening
	 * for layout and draw their photos at once with the stored sizes.
	 */
	private static boolean laidOut = false;
	private static int gapWidth = -1;
	private static int itemSize = -1;
	private BaseAdapter adapter;
	private PhotoListener listener;
	/**
	 * What the background shows: a system wallpaper id (Integer), a file path or url (String) or
	 * an image; kept for the screens that edit it.
	 */
	private Object backgroundValue;

	private ProfileContext getProfile() {
		return profile;
	}

	public ProfilePhotosController(ProfileContext profile, View itemView) {
		super(itemView);
		this.profile = profile;
		initViews();
		observeLayout();
	}
	private void initViews() {
		backgroundView = (ImageView) itemView.findViewById(R.id.imgBackground);
		editButton = itemView.findViewById(R.id.btnEditBackground);
		photosRoot = itemView.findViewById(R.id.pnlRootProfilePhotoItems);
		photosContainer = (LinearLayout) itemView.findViewById(R.id.pnlProfilePhotoItems);
	}

	private void observeLayout() {
		if (gapWidth == -1 || itemSize == -1) {
			ViewTreeObserver vto = photosRoot.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(this);
		}
	}

	public void setListener(PhotoListener listener) {
		this.listener = listener;
	}

	/**
	 * The url is resolved through the profile's registry before the request, and imageListener
	 * then updates the background view.
	 */
	public void setBackgroundUrl(String urlFile){
		profile.getServerClient().getImageListeners().request(new RemoteImageArgs(getProfile().getRegistry().resolveUrl(urlFile)), imageListener);
	}

	private FileImageListener imageListener = new FileImageListener(){
		@Override
		public void onStart() {
			super.onStart();
			// show the placeholder image
            ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, backgroundView);
		}

		@Override
		public void onRemoteFile(RemoteFileArgs remoteFile) {
			super.onRemoteFile(remoteFile);
			// A file that did not download puts the placeholder back instead of leaving the
			// previous image in place.
			if (remoteFile.isDownloaded()) {
                ImageLoaderHelper.displayFile(remoteFile.getFile(), backgroundView);
			} else
				onStart();
		}
	};

	public void setBackgroundValue(Object value) {
		backgroundValue = value;
	}

	public Object getBackgroundValue() {
		return backgroundValue;
	}

	/**
	 * Passes 90% of the screen width as the size argument, so a screen 1080 pixels wide gives 972.
	 */
	public void setBackgroundBitmap(int drawable){
        backgroundView.setImageBitmap(ImageHelper.getAppResourceBitmap(drawable, (int)(My.Device.getScreenWidth() * 0.9f)));
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Each call registers another observer on the given adapter, and each observer rebuilds
		// the strip when the data changes.
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				refreshPhotos();
			}
		});

		refreshPhotos();
	}

	@Override
	public void onGlobalLayout() {
		if (!laidOut) {
			laidOut = true;
			float padding = 0.12f;
			int w = photosRoot.getWidth();
			int h = photosRoot.getHeight();
			// The strip holds five items and six gaps, one before each item and one after the
			// last. For a strip 500 by 80, the gap is min(100, 80) × 0.12 = 9.6, cut to 9, and
			// each item is (500 − 54) / 5 = 89 pixels square.
			gapWidth = (int)(Math.min(w / 5.0f, h) * padding);
			itemSize = (w - gapWidth * 6) / 5;
			photosContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			refreshPhotos();
		}
	}

	private void refreshPhotos() {
		if (!laidOut)
			return;
		photosContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, null);
			LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(itemSize, itemSize);
			// Only the last item gets a right margin, which gives the strip its trailing gap.
			if ((i + 1) == adapter.getCount())
				lpItem.setMargins(gapWidth, 0, gapWidth, 0);
			else
				lpItem.setMargins(gapWidth, 0, 0, 0);
			photosContainer.addView(item, lpItem);
		}
	}

	public void setEditVisible(boolean visible) {
		editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Hiding the button also removes its listener, so a hidden button never reports clicks.
		editButton.setOnClickListener(!visible ? null : this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == editButton.getId()) {
			if (listener != null)
				listener.onEditClick();
		}
	}
}
