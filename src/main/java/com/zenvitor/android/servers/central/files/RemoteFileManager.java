/*
 * Collapses repeated download requests per profile. FileListeners keys pending requests by URL:
 * the first request starts a load through the profile's file loader, and later ones join its
 * waiting list. When the load completes, the dispatcher removes the list and calls each listener
 * that is still reachable. ImageListeners does the same keyed by image URL and routes its loads
 * through FileListeners. Listeners are held by SoftReference, so one that has been collected
 * receives no callback.
 */
package com.zenvitor.android.servers.central.files;

import android.text.TextUtils;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteFileManager extends ProfileHolder {
	private final FileListeners fileListeners;
	private final ImageListeners imageListeners;

	public FileListeners getFileListeners() {
		return fileListeners;
	}
	public ImageListeners getImageListeners() {
		return imageListeners;
	}
	
	public RemoteFileManager(ProfileContext aProfile) {
		super(aProfile);
		fileListeners = new FileListeners();
		imageListeners = new ImageListeners();
	}

	public class FileListeners {
		/**
		 * An entry exists only while a load for that URL is pending; the dispatcher removes it on
		 * completion.
		 */
		private final Map<String, List<SoftReference<FileListener>>> listeners = new HashMap<>();
		private final FileListener dispatcher = new FileListener() {
			@Override
			public void onRemoteFile(RemoteFileArgs args) {
				if (!TextUtils.isEmpty(args.getUrl())) {
					// The list is removed before the callbacks run, so a listener that requests
					// the same URL again starts a new load instead of joining the finished list.
					List<SoftReference<FileListener>> refList = listeners.remove(args.getUrl());
					FileListener listener;
					if (refList != null) {
						for (SoftReference<FileListener> ref : refList) {
							listener = ref.get();
							if (listener != null) {
								listener.onRemoteFile(args);
							}
						}
					}
				}
			}
		};
		
		public void request(RemoteFileArgs args, FileListener listener) {
			String sUrl = args.getUrl(); 
			// With an empty URL, the listener is called at once and nothing is loaded.
			if (TextUtils.isEmpty(sUrl)) {
				listener.onRemoteFile(args);
			} else {
				if (listeners.containsKey(sUrl)) {
					listeners.get(sUrl).add(new SoftReference<>(listener));
				} else if (args.isDownloaded()) {
					// A file already on disk is answered synchronously, without a map entry or a
					// load.
					listener.onRemoteFile(args);
				} else {
					List<SoftReference<FileListener>> refs = new ArrayList<>();
					refs.add(new SoftReference<>(listener));
					listeners.put(sUrl, refs);
					// The entry is stored before loadFile, so a loader that calls the dispatcher
					// right away still finds the waiting list.
					getProfileData().getFileLoader().loadFile(args, dispatcher);
				}
			}
		}
	}

	public class ImageListeners {
		private final Map<String, List<SoftReference<FileListener>>> listeners = new HashMap<>();
		private final FileListener dispatcher = new FileListener() {
			@Override
			public void onRemoteFile(RemoteFileArgs args) {
				if (!TextUtils.isEmpty(args.getUrl())) {
					// The map is keyed by image URL rather than the download URL, matching the key
					// used in request.
					RemoteImageArgs imgArgs = (RemoteImageArgs) args;
					String sImageUrl = imgArgs.getImageUrl();
					List<SoftReference<FileListener>> refList = listeners.remove(sImageUrl);
					FileListener listener;
					if (refList != null) {
						for (SoftReference<FileListener> ref : refList) {
							listener = ref.get();
							if (listener != null) {
								listener.onRemoteFile(args);
							}
						}
					}
				}
			}
		};
		
		private void notifyListener(FileListener listener) {
			if (listener instanceof FileImageListener) {
				FileImageListener imgListener = (FileImageListener) listener;
				imgListener.onStart();
			}
		}
		
		public void request(RemoteImageArgs args, FileListener listener) {
			if (listener != null) {
				// With an empty URL, only onStart fires; no completion callback follows.
				if (TextUtils.isEmpty(args.getUrl())) {
					notifyListener(listener);
				} else {
					String sImageUrl = args.getImageUrl();
					// A preview already on disk with no pending load is deleted so it is fetched
					// again; a delete failure is logged and the request goes on.
					if (args.isPreview() && !listeners.containsKey(sImageUrl) && args.isDownloaded()){
						try{
							args.getFile().delete();
						}catch(Exception e){
							AppLogger.logUntaggedError(e);
						}
					}
					if (listeners.containsKey(sImageUrl)) {
						listeners.get(sImageUrl).add(new SoftReference<>(listener));
						// Each listener that is a FileImageListener gets onStart, whether it joins
						// a pending load or starts a new one.
						notifyListener(listener);
					} else {
						List<SoftReference<FileListener>> refs = new ArrayList<>();
						refs.add(new SoftReference<>(listener));
						listeners.put(sImageUrl, refs);
						notifyListener(listener);
						// Hands its own dispatcher to FileListeners, which may call back
						// immediately if the file is already downloaded; the map entry already
						// exists by then.
						getFileListeners().request(args, dispatcher);
					}
				}
			}
		}
	}
}
