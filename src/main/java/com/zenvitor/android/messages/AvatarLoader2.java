/*
 * Loads a user's avatar through one BitmapLoader shared by every instance, and passes the loaded
 * bitmap to an IconListener.
 */
package com.zenvitor.android.messages;

import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.BitmapLoader;

public class AvatarLoader2 {
	private static BitmapLoader imageCache = new BitmapLoader();
	private String userId;

	BitmapLoader.BitmapCallback callback;

	/**
	 * The callback is created only once, so a later call keeps the first listener.
	 */
	BitmapLoader.BitmapCallback createCallback(final IconListener listener) {
		if (callback == null) {
			callback = new BitmapLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(BitmapDrawable bitmap, RemoteImageArgs remoteFileArgs) {
					listener.onIconLoaded(bitmap);
				}
			};
		}
		return callback;
	}

	public AvatarLoader2(String userId) {
		this.userId = userId;
	}

	/**
	 * Only stores the callback; the fetch itself happens in getAvatar.
	 */
	public void load(IconListener listener) {
		createCallback(listener);
	}

	/**
	 * Returns null when no account is current. Otherwise it asks the shared loader for the avatar
	 * URL built from userId, and the callback gets the loaded bitmap.
	 */
	public BitmapDrawable getAvatar() {
		return SessionManager.getCurrentAccount() != null ? imageCache.loadBitmap(-1, callback, new RemoteImageArgs(SessionManager.getCurrentAccount().getRegistry().getAvatarUrl(userId))) : null;
	}
}
