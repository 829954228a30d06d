/*
 * Binds a profile row's views and fills them with a header text and typeface, a fixed ID label
 * with a settable value, and a profile picture. The picture is either set directly from a bitmap
 * or fetched through the BitmapLoader. loadProfileImage shows whatever the loader returns right
 * away, and onBitmapLoaded replaces it whenever the loader later calls back with this card as the
 * callback, so the same ImageView can be written twice.
 */
package com.zenvitor.android.controllers.fields;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controllers.ValueItemHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

public class ProfileCard extends ValueItemHolder implements com.zenvitor.android.help_classes.BitmapLoader.BitmapCallback {

	/**
	 * One loader per card; it is created after bindViews, so no view lookup may depend on it.
	 */
	private final com.zenvitor.android.help_classes.BitmapLoader imageLoader;

	private ProfileContext profile;
	private ImageView profileImage;
	private ImageView startMakerIcon;
	private TextView headerText;
	private TextView idLabel;
	private TextView idValue;
	private View nameLayout;

	public ProfileCard(ProfileContext profile, View layout) {
        super(layout);
		this.profile = profile;
		bindViews();

		imageLoader = new com.zenvitor.android.help_classes.BitmapLoader();
	}

	private ProfileContext getProfile() {
		return profile;
	}

	private void bindViews() {
		profileImage = (ImageView)itemView.findViewById(R.id.imgProfile);
		nameLayout = itemView.findViewById(R.id.txtUserName);
        // The header text and the icon are looked up inside nameLayout rather than itemView, so
        // both must be children of the txtUserName view.
        headerText = nameLayout.findViewById(R.id.txtHeader);
        startMakerIcon = nameLayout.findViewById(R.id.im_start_maker);
		idLabel = itemView.findViewById(R.id.txtUserId);
		idValue = itemView.findViewById(R.id.txtUserIdValue);
		// The label text is fixed here once; only its typeface and the separate value view change
		// afterwards.
		idLabel.setText(itemView.getContext().getString(R.string.id));
	}

	public void setHeaderText(String text) {
        headerText.setText(text);
    }

	public void setHeaderTypeface(Typeface typefaceValue) {
		headerText.setTypeface(typefaceValue);
    }

	public void setIdTypeface(Typeface typeface) {
		idLabel.setTypeface(typeface);
	}

	public void setIdValue(String idValue) {
		this.idValue.setText(idValue);
	}

	public void setProfileBitmap(Bitmap bitmap) {
		profileImage.setImageBitmap(bitmap);
    }

	public void loadProfileImage(String imgUrl) {
		// A null result, from a loader miss or a caught exception, clears the current image until
		// onBitmapLoaded supplies one.
		profileImage.setImageDrawable(loadRemoteBitmap(imgUrl, this));
	}
	
	private BitmapDrawable loadRemoteBitmap(String imgUrl, com.zenvitor.android.help_classes.BitmapLoader.BitmapCallback callback) {
		BitmapDrawable bitmap = null;
		try {
			// The URL is turned into an image getter by the profile's registry, and any exception
			// from that lookup or the load is logged and swallowed.
			bitmap = loadBitmap(-1, callback, new RemoteImageArgs(getProfile().getRegistry().getImageGetter(imgUrl)));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return bitmap;
	}
	
	private BitmapDrawable loadBitmap(int maxWidth, com.zenvitor.android.help_classes.BitmapLoader.BitmapCallback callback, RemoteImageArgs imgArgs) {
		return imageLoader.loadBitmap(maxWidth, callback, imgArgs);
	}
	
	@Override
	public void onBitmapLoaded(BitmapDrawable bitmap, RemoteImageArgs arg) {
		// Replaces whatever loadProfileImage set earlier with the delivered drawable.
		profileImage.setImageDrawable(bitmap);
	}

	/**
	 * Returns the icon found inside the name layout so callers can configure it themselves.
	 */
	public ImageView initViews () {
		return startMakerIcon;
	}
}
