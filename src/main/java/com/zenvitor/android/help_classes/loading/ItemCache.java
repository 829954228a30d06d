/*
 * Holds an ordered list of items and, on the first key lookup, builds a key-to-item map through
 * the subclass's createMap. Iteration, size and copies come from the list, and getByKey reads the
 * map. Image requests turn keyOf(item) into a full URL through the current profile's storage URLs.
 * That URL then goes either to the BitmapLoader, which returns a drawable and takes a callback, or
 * to the RemoteFileManager's listener queue. The map is built once and never rebuilt, so changes
 * to the list made after the first lookup are not seen by key lookups.
 */
package com.zenvitor.android.help_classes.loading;

import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.servers.central.files.FlagFileGetter;
import com.zenvitor.android.servers.central.files.RemoteFileManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Абстрактный кеш, поддерживающий набор последовательно перебираемых элементов и быстрое получение по их ключу в виде хэша
 */
public abstract class ItemCache<T> extends ProfileHolder implements Iterable<T> {
	/**
	 * Stays null until getMap first runs, then is reused for the whole life of this object.
	 */
	private Map<String, T> cache;
	private final List<T> items;
	private final BitmapLoader imageLoader;
	private final RemoteFileManager fileLoader;

	public ItemCache(List<T> items, BitmapLoader imageLoader, RemoteFileManager fileLoader, ProfileContext profileSource) {
		super(profileSource);

		this.items = items;
		this.imageLoader = imageLoader;
		this.fileLoader = fileLoader;
	}

	/**
	 * A null list counts as empty here, while size, iterator and copyItems read the list directly.
	 */
	public boolean isEmpty() {
		return this.items == null || this.items.size() == 0;
	}

	@Override
	public Iterator<T> iterator() {
		return this.items.iterator();
	}

	public T getByKey(String key) {
		return this.getMap().get(key);
	}

	protected Map<String, T> getMap() {
		if (this.cache == null)
			this.cache = this.createMap();
		return this.cache;
	}

	public int size() {
		return this.items.size();
	}

	/**
	 * A new list each time, so callers may add or remove without touching the cache; the elements
	 * themselves are shared.
	 */
	public List<T> copyItems() {
		return new ArrayList<T>(this.items);
	}

	private BitmapDrawable loadImage(int flags, BitmapLoader.BitmapCallback callback, RemoteImageArgs args) {
		return imageLoader.loadBitmap(flags, callback, args);
	}

	public BitmapDrawable getImageByKey(String key, BitmapLoader.BitmapCallback callback) {
		T item = getMap().get(key);
		return item != null ? getImage(item, callback) : null;
	}

	public BitmapDrawable getImage(T item, BitmapLoader.BitmapCallback callback) {
		if (item == null)
			return null;
		// Built outside the try, so a failure while building the URL reaches the caller; only
		// failures inside loadImage are logged and turned into null.
		String key = getProfile2().getOption().getStorageUrls(true).buildUrl(keyOf(item));
		try {
			return loadImage(-1, callback, new RemoteImageArgs(new FlagFileGetter(key)));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return null;
	}

	public void loadImageByKey(String key, FileImageListener callback) {
		loadImageFor(getMap().get(key), callback);
	}

	/**
	 * A null item is ignored and the listener is never called; this includes a key that
	 * loadImageByKey did not find.
	 */
	public void loadImageFor(T item, FileImageListener callback) {
		if (item != null) {
			String key = getProfile2().getOption().getStorageUrls(true).buildUrl(keyOf(item));
			fileLoader.getFileListeners().request(new RemoteImageArgs(new FlagFileGetter(key)), callback);
		}
	}

	/**
	 * Gives the path part that buildUrl turns into an image URL; it may differ from the key
	 * createMap uses for lookups.
	 */
	protected abstract String keyOf(T item);

	protected abstract Map<String, T> createMap();
}
