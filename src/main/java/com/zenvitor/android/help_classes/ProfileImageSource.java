/*
 * Adapts one ImageInfo request to ImageFileSource for a given profile. Downloads and loads go
 * through the profile's image server by the request URL, and the local file comes from the
 * registry's image getter. The size comes from the request's width and height. On any failure the
 * error is logged; the listener methods then call onStart on a non-null listener, and getFile
 * returns null.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.ImageFileSource;

import java.io.File;

public class ProfileImageSource implements ImageFileSource {

	private final ImageInfo request;
	private final ProfileContext profile;
	
	public ProfileImageSource(ProfileContext context, ImageInfo request) {
		this.request = request;
		this.profile = context;
	}
	
	private ProfileContext getProfile() {
		return profile;
	}
	
	@Override
	public void addImageListener(FileImageListener responseEvent) {
		try {
			// Uses the image server's downloadImage, while setImageListener below uses loadImage;
			// both pass the same URL and listener.
			getProfile().getAppHelper().getImageServer().downloadImage(request.getUrl(), responseEvent);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			// On failure the listener only gets onStart; no other callback follows from this path.
			if (responseEvent != null)
				responseEvent.onStart();
		}		
	}
	
	@Override
	public void setImageListener(FileImageListener responseEvent) {
		try {
			getProfile().getAppHelper().getImageServer().loadImage(request.getUrl(), responseEvent);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			if (responseEvent != null)
				responseEvent.onStart();
		}
	}

	@Override
	public Size getImageFile() {
		return new Size(request.getWidth(), request.getHeight());
	}
	
	@Override
	public File getFile() {
		try {
			return getProfile().getRegistry().getImageGetter(request.getUrl()).getFile();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return null;
	}

	@Override
	public int getFileType() {
		// Always reports file type 0.
		return 0;
	}
}
