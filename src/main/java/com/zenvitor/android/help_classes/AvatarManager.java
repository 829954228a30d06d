/*
 * Gives a profile one lazily created AvatarImages helper, reachable through several getter names
 * that all return that same instance, and uses it to request avatar and photo images by file id.
 * Each load resolves the id to a file getter through the profile's registry. When one is found, it
 * passes a RemoteImageArgs for that file, with the listener, to the server client's image
 * listeners; otherwise it calls the listener's onStart itself. Both init and clear request the
 * default image path through both the avatar and the photo lookup.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.central.files.DefaultFileGetter;

public class AvatarManager extends ProfileHolder {
	private AvatarImages m_images;

	public AvatarManager(ProfileContext value) {
		super(value);

	}
	
	public AvatarImages getImages() {
		if (m_images == null)
			m_images = new AvatarImages();
		return m_images;
	}
	
	public void loadDefaultAvatar() {
		getImages().loadDefaults();
	}

	public AvatarImages getImageServer() {
		return getImages();
	}

	public AvatarImages getImageLoader() {
		return getImages();
	}

	public AvatarImages getServer() {
		return getImages();
	}

	public AvatarImages getImageSource() {
		return getImages();
	}

	public AvatarImages getAvatarLoader() {
		return getImages();
	}

	public AvatarImages getDownloader() {
		return getImages();
	}

	public void init() {
		loadDefaultAvatar();
	}

	public void clear() {
		loadDefaultAvatar();
	}

	public class AvatarImages {

		AvatarImages() {}


		public void loadAvatar(String fileId, FileImageListener fl) {
			try {
				// A null listener is replaced with an empty one, so the request and onStart calls
				// below need no null checks.
				if (fl == null)
					fl = new FileImageListener() {};
				DefaultFileGetter file = null;
				try {
					file = getProfile2().getRegistry().getAvatarFile(fileId);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
				if (file != null) {
					getProfile2().getServerClient().getImageListeners().request(new RemoteImageArgs(file), fl);
				} else {
					fl.onStart();
				}
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
				if (fl != null)
					fl.onStart();
			}
		}

		/**
		 * Same flow as loadAvatar, but the id is resolved through getPhotoFile.
		 */
		public void loadPhoto(String photoFileId, FileImageListener fl) {
			try {
				if (fl == null)
					fl = new FileImageListener() {};
				DefaultFileGetter file = null;
				try {
					file = getProfile2().getRegistry().getPhotoFile(photoFileId);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
				if (file != null) {
					getProfile2().getServerClient().getImageListeners().request(new RemoteImageArgs(file), fl);
				} else {
					fl.onStart();
				}
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
				if (fl != null)
					fl.onStart();
			}
		}
		
		public void loadImage(String photoFileId, FileImageListener fl) {
			loadPhoto(photoFileId, fl);
		}

		public void downloadImage(String photoFileId, FileImageListener fl) {
			loadPhoto(photoFileId, fl);
		}

		/**
		 * Both calls pass null listeners, so each request runs with an empty listener and no
		 * caller sees the outcome.
		 */
		private void loadDefaults() {
			loadAvatar("/staticcontent/default_user.jpg", null);
			loadPhoto("/staticcontent/default_user.jpg", null);
		}

	}

}
