/*
 * Downloads remote files and images on AsyncTasks through RequestDownloadFile, writes each stream
 * through the args' saveStream, and builds pronunciation URLs on a mirror base URL. The cache
 * duration is a static field shared by all instances; it is computed lazily from profile details
 * through refreshUrls, which also applies cached URLs via UrlsHolder. The loaders start tasks on
 * ThreadPools.executor and return the same args object to the listener. An empty URL skips the
 * network and calls the listener right away on the caller's thread.
 */
package com.zenvitor.android.cache.media;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.help_classes.config.UrlsHolder;
import com.zenvitor.android.common.rest.request.RequestDownloadFile;
import com.zenvitor.android.common.rest.response.IStreamReader;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.servers.ThreadPools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class RemoteMediaCache {
	private final ProfileContext profile;
	/**
	 * Static, so whichever instance computes or refreshes it sets the value for every instance.
	 */
	private static volatile Integer cacheDuration = null;

	public RemoteMediaCache(ProfileContext profile) {
		this.profile = profile;
	}
	
	public synchronized void refreshUrls(boolean useCache){
		// 86400000 ms is 24 hours; the value is set before the URL update, so it stays set even
		// when applying the URLs throws and is only logged.
		cacheDuration = useCache ? 86400000 : -1;
		try{
			UrlsHolder.applyCachedUrls(RemoteMediaCache.class, this, profile.getOption().getMirrorUrl(useCache), useCache);
		}
		catch(Exception e){
			AppLogger.logUntaggedError(e);	
		}
	}
	
	private ProfileContext getProfile() {
		return profile;
	}

	/**
	 * Missing details give -1; otherwise refreshUrls fills the field from the media cache flag.
	 */
	private synchronized int getCacheDuration() {
		if (cacheDuration == null){
			final ProfileDetails pd = getProfile().getDetails();
			if (pd != null)
				refreshUrls(pd.isMediaCacheEnabled());
			else
				cacheDuration = -1;
		}
		return cacheDuration;
	}

	// factory methods creating the AsyncTasks that download files and deliver the results to the listener
	public static AsyncTask<RemoteFileArgs, Integer, RemoteFileArgs> createFileDownloadTask(final FileListener callback) {
		return new AsyncTask<RemoteFileArgs, Integer, RemoteFileArgs>() {
			@Override
			protected RemoteFileArgs doInBackground(RemoteFileArgs... params) {
				return downloadInBackground(params);
			}
			
			@Override
			protected void onPostExecute(RemoteFileArgs result) {
				deliverResult(result);			
			}
			
			protected RemoteFileArgs downloadInBackground(RemoteFileArgs... params) {
				RemoteFileArgs arg = params[0];
				downloadFile(arg);
				return arg;
			}
			
			protected void deliverResult(RemoteFileArgs result){
				super.onPostExecute(result);
				if(callback != null)
					callback.onRemoteFile(result);	
			}
		};
	}

	/*
	 * Downloads a remote file in the current thread unless it is already downloaded.
	 */
	public static void downloadFile(final RemoteFileArgs arg) {
		try {
			//check if already downloaded
			if(!arg.isDownloaded()){
				RequestDownloadFile netRequest = new RequestDownloadFile(
						arg.getUrl(),
						new IStreamReader() {
							@Override
							public void readStream(InputStream stream, int packagesize) {
								arg.saveStream(stream);
							} 
						}, arg.getProgress());
				netRequest.execute();
				
				arg.cancel();
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	public static void downloadImage(final RemoteImageArgs arg) {
		try {
			RequestDownloadFile netRequest = new RequestDownloadFile(
					arg.getUrl(),
					new IStreamReader() {
						@Override
						public void readStream(InputStream stream, int packagesize) {
							try {
								// The bitmap is loaded only when saveStream reports success.
								if (arg.saveStream(stream))
									ImageLoaderHelper.loadBitmapFromFile(arg.getFile());
							} catch (Exception e) {
								AppLogger.logUntaggedError(e);
							}
						}
					}, arg.getProgress());
			netRequest.execute();
		} catch (FileNotFoundException e) {
			// Just let go
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
		
	private static AsyncTask<RemoteImageArgs, Integer, RemoteImageArgs> createImageDownloadTask(final FileListener callback) {
		return new AsyncTask<RemoteImageArgs, Integer, RemoteImageArgs>() {
	
			@Override
			protected RemoteImageArgs doInBackground(RemoteImageArgs... params) {
				return loadInBackground(params);
			}
	
			@Override
			protected void onPostExecute(RemoteImageArgs result) {
				deliverResult(result);
			}

			protected RemoteImageArgs loadInBackground(RemoteImageArgs... params) {
				RemoteImageArgs cache = params[0];
				try {
					// A file already on disk is loaded without a download; if that load throws,
					// execution falls through to downloadImage.
					if (cache.isDownloaded()) {
						ImageLoaderHelper.loadBitmapFromFile(cache.getFile());
						return cache;
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
				downloadImage(cache);
				return cache;
			}
	
			protected void deliverResult(RemoteImageArgs result){
	
				super.onPostExecute(result);
				if(callback != null)
					callback.onRemoteFile(result);		
			}
		};
	}

	public void loadFile(RemoteFileArgs args, FileListener listener){
		if (TextUtils.isEmpty(args.getUrl()))
			listener.onRemoteFile(args);
		else {
			// The cache duration travels in the args' progress field and later reaches
			// RequestDownloadFile through getProgress.
			args.setProgress(getCacheDuration());
			createFileDownloadTask(listener).executeOnExecutor(ThreadPools.executor, args);
		}
	}
	
	/**
	 * Does not set progress, so the args keep whatever value they already carry.
	 */
	public static void loadFileCached(RemoteFileArgs args, FileListener listener){
		if (TextUtils.isEmpty(args.getUrl()))
			listener.onRemoteFile(args);
		else 
			createFileDownloadTask(listener).executeOnExecutor(ThreadPools.executor, args);
	}

	public static void loadFileIfStale(RemoteFileArgs args, FileListener listener){
		// The only loader that accepts a null listener, and it also skips files already
		// downloaded.
		if (TextUtils.isEmpty(args.getUrl()) || args.isDownloaded()) {
			if (listener != null)
				listener.onRemoteFile(args);
		}
		else
			createFileDownloadTask(listener).executeOnExecutor(ThreadPools.executor, args);
	}

	public static void loadImage(RemoteImageArgs args, FileListener listener){
		if (TextUtils.isEmpty(args.getUrl()))
			listener.onRemoteFile(args);
		else 
			createImageDownloadTask(listener).executeOnExecutor(ThreadPools.executor, args);
	}
	
	public boolean isFresh(File file){
		// Fresh only when the cache is on, the file changed within the last 24 hours and it
		// exists. Example: a file modified 23 hours ago with a duration of 86400000 counts as
		// fresh.
		return getCacheDuration() > 0 && (System.currentTimeMillis() - file.lastModified() < 86400000L) && file.exists();
	}
	
	public String buildPronunciationUrl(String server, String language, AudioTag audioTag, int revision) {
		String url = "";
		// Called to set the shared duration and, when details exist, run refreshUrls before the
		// URL is built.
		getCacheDuration();
		try {
			final Uri.Builder uri = new Uri.Builder();
			// Builds v1/Files/{server}/pron/{language}.mp3?audioTag=...&rev=...; any error is
			// logged and the empty string is returned.
			uri.appendPath("v1").appendPath("Files").appendPath(server).appendPath("pron")
				.appendPath(language + ".mp3")
				.appendQueryParameter("audioTag", audioTag.getTag())
				.appendQueryParameter("rev", String.valueOf(revision));
			url = buildUrl(uri);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return url;		
	}	
	
	private String buildUrl(Uri.Builder builder) {
		// The base URL depends on the media cache flag read straight from details, not on
		// cacheDuration.
		String baseUrl = getProfile().getOption().getMirrorUrl(getProfile().getDetails().isMediaCacheEnabled());
		Uri.Builder packageUrl = Uri.parse(baseUrl).buildUpon();
		if (builder != null)
			packageUrl.appendEncodedPath(builder.toString());

		return packageUrl.build().toString();
	}	
}
