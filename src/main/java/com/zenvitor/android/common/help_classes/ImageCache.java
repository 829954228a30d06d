/*
 * A single bitmap cache for the whole process, reached through the static instance, that keys
 * drawables by string and evicts the least recently used once their total size passes an eighth of
 * the heap limit.
 */
package com.zenvitor.android.common.help_classes;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

public class ImageCache {

	public final static ImageCache instance = new ImageCache();
	private LruCache<String, BitmapDrawable> cache = null;
	
	private LruCache<String, BitmapDrawable> getCache()
	{
		if (cache == null)
		{
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// The limit and each entry's sizeOf are both in kilobytes, so a 256 MB heap (262144
			// KB) gives a 32768 KB cache.
			final int cacheSize = maxMemory / 8;
			
			cache = new LruCache<String, BitmapDrawable>(cacheSize) {
				 @Override
				    protected int sizeOf(String Key, BitmapDrawable bitmap) 
				 {
					 return sizeOfBitmap(Key, bitmap);
				 }
				 
				 protected int sizeOfBitmap(String key, BitmapDrawable drawable)
				 {
					 return drawable.getBitmap().getByteCount() / 1024;
				 } 
				 };			
		}
		return cache;
	}
	
	public void putBitmap(String key, BitmapDrawable drawable)
	{
		getCache().put(key, drawable);
	}
	
	public BitmapDrawable getBitmap(String key)
	{
		return getCache().get(key);
	}
}
