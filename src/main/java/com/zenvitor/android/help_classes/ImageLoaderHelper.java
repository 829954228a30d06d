package com.zenvitor.android.help_classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.Locale;

/**
 * Resource ids and files are turned into URI strings, and every display or load call goes through
 * one sized method on the shared `ImageLoader.getInstance()` instance.
 */
public class ImageLoaderHelper {
    /**
     * Call once, before any display or load method. Images are scaled exactly to the target size
     * and kept in both memory and disk caches. The view is not reset before loading, so its old
     * image stays until the new one is ready. Disk entries expire after 604800 seconds (7 × 24 ×
     * 3600), and LIFO means the most recently queued request is served first.
     */
    public static void initialize(Context context){
        com.nostra13.universalimageloader.core.DisplayImageOptions config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // memory cache and its size limit both take one eighth of the heap, in bytes
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(config)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache((int)(Runtime.getRuntime().maxMemory()/8L)))
                .memoryCacheSize((int)(Runtime.getRuntime().maxMemory()/8L))
                .memoryCacheSizePercentage(25)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache(new File(StoragePaths.getImageCachePath()), 604800L))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // This registers the configuration on the same `ImageLoader.getInstance()` instance that every
        // display and load method below uses.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
    }

    /**
     * A width and height of 0 mean no target size, so the loader decides the size.
     */
    public static void displayResource(int resId, ImageView imageView) {
        displayUriSized(toDrawableUri(resId), imageView, 0, 0);
    }

    public static void displayResourceSized(int resId, ImageView imageView, int width, int height) {
        displayUriSized(toDrawableUri(resId), imageView, width, height);
    }

    public static void displayFile(File file, ImageView imageView) {
        displayFileSized(file, imageView, 0, 0);
    }

    public static void displayFileSized(File file, ImageView imageView, int width, int height) {
        displayUriSized(toUriString(file), imageView, width, height);
    }

    /**
     * Sends an empty URI through the normal display path. The options built in initialize set no
     * image for empty URIs.
     */
    public static void clearImage(ImageView imageView){
        displayUri("", imageView);
    }

    private static void displayUri(String uri, ImageView imageView) {
        displayUriSized(uri, imageView, 0, 0);
    }

    private static void displayUriSized(String uri, ImageView imageView, int width, int height) {
        ImageSize imageSize = null;
        // Both sides must be positive, or null is passed. For example, (100, 0) gives null rather
        // than a 100×0 size.
        if (width > 0 && height > 0) {
            imageSize = new ImageSize(width, height);
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, imageSize);
    }

    public static Bitmap loadBitmapFromUri(Uri uri){
        // A non-content URI is percent-decoded so it reaches the loader in the same form as the strings
        // `toUriString` builds; a content URI is passed as is.
        return loadBitmapFromUri("content".equals(uri.getScheme()) ? uri.toString() : Uri.decode(uri.toString()));
    }

    public static Bitmap loadBitmapFromFile(File file) {
        return loadBitmapFromFileSized(file, 0, 0);
    }

    public static Bitmap loadBitmapFromFileSized(File file, int width, int height) {
        return loadBitmapFromUriSized(toUriString(file), width, height);
    }

    public static Bitmap loadBitmapFromResource(int resId) {
        return loadBitmapFromResourceSized(resId, 0, 0);
    }

    public static Bitmap loadBitmapFromResourceSized(int resId, int width, int height) {
        return loadBitmapFromUriSized(toDrawableUri(resId), width, height);
    }

    private static Bitmap loadBitmapFromUri(String uri){
        return loadBitmapFromUriSized(uri, 0, 0);
    }

    /**
     * loadImageSync blocks the calling thread until the bitmap is decoded or the load fails.
     */
    private static Bitmap loadBitmapFromUriSized(String uri, int width, int height){
        ImageSize imageSize = null;
        if (width > 0 && height > 0) {
            imageSize = new ImageSize(width, height);
        }
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(uri, imageSize);
    }

    private static String toUriString(File file){
        // A null or missing file becomes "". For a file that exists, Uri.fromFile percent-encodes
        // the path, e.g. "My Pic.jpg" becomes "My%20Pic.jpg", and Uri.decode turns it back to the
        // raw characters.
        return (file != null && file.exists()) ? Uri.decode(Uri.fromFile(file).toString()) : "";
    }

    private static String toDrawableUri(int imageId){
        return String.format(Locale.ENGLISH, "drawable://%d", imageId);
    }
}
