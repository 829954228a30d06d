/*
 * Drives the download of a news message's image and reports to one CommentServerListener held
 * through a SoftReference. load resolves the image URL through the current account's registry and
 * requests it with the internal FileImageListener. That listener forwards start events, and file
 * results only when the file is downloaded. withImage returns a new model with the same model id,
 * while withProfile and withLoading change this instance. setListener must be called before any
 * callback fires, because getListener dereferences the stored reference directly.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.servers.chat.CommentServerListener;

import java.lang.ref.SoftReference;

public class RemoteImageModel extends AdvancedModel {
	private NewsMessage image;
	private boolean loading;
	private SoftReference<CommentServerListener> listener;
	private String urlCache;
	private ProfileContext profile;
	
	public RemoteImageModel(int id) {
		super(id);
	}
	
	public RemoteImageModel withProfile(ProfileContext value) {
		profile = value;
		return this;
	}
	
	private RemoteImageModel setImage(NewsMessage value) {
		image = value;
		return this;
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	public RemoteImageModel withLoading(boolean value) {
		loading = value;
		return this;
	}

	public NewsMessage getImage() {
		return image;
	}
	
	public RemoteImageModel withImage(NewsMessage value) {
		// The new model starts with loading false, no listener and no profile; only the model id
		// and the image carry over.
		return new RemoteImageModel(getModelId()).setImage(value);
	}

	public boolean hasImage() {
		// False when no image is set or the image has no URL.
		return image != null && !TextUtils.isEmpty(image.getImageUrl());
	}
	
	private FileImageListener fileListener = new FileImageListener() {
		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			// Results not marked as downloaded stop here, after the parent's handling.
			if (args.isDownloaded()) {
				CommentServerListener l = RemoteImageModel.this.getListener();
				if (l != null)
					l.onRemoteFile(args);
			}
		}
		@Override
		public void onStart() {
			super.onStart();
			CommentServerListener l = RemoteImageModel.this.getListener();
			if (l != null)
				l.onStart();
		}
	};

	// Without an image, or when the request fails, only the start callback is fired
	public void load() {
		// A successful request returns early. The start call after this block covers both a
		// missing image and a failed request, so the listener still gets onStart.
		if (hasImage()) {
			String url = getUrl();
			try {
				// The account comes from SessionManager, not from the profile set through
				// withProfile.
				ProfileContext profile = SessionManager.getCurrentAccount();
				// The stored URL goes through the registry's resolveUrl before the request is
				// made.
				profile.getServerClient().getImageListeners().request(new RemoteImageArgs(profile.getRegistry().resolveUrl(url)), fileListener);
				return;
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		fileListener.onStart();
	}

	private String getUrl() {
		// Computed once. The StringBuilder round trip yields a string equal to the image URL; if
		// it throws, for example on a null URL, the raw value is stored instead.
		if (urlCache == null)
			try {
				urlCache = new StringBuilder(image.getImageUrl()).toString();
			} catch (Exception e) {
				urlCache = image.getImageUrl();
			}
		return urlCache;
	}
	
	public void setListener(CommentServerListener l) {
		listener = new SoftReference<CommentServerListener>(l);
	}
	
	protected CommentServerListener getListener() {
		// Returns null once the listener has been collected; listener itself is null until
		// setListener is called.
		return listener.get();
	}
}
