package com.zenvitor.android.help_classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.b.a.b.a.d;
import com.b.a.b.a.e;
import com.b.a.b.a.g;
import com.b.a.b.c.b;

import java.io.File;
import java.util.Locale;

/**
 * Resource ids and files are turned into URI strings, and every display or load call goes through
 * one sized method on the shared `com.b.a.b.d_2.a()` instance.
 */
public class ImageLoaderHelper {
    public static void initialize(Context context){
        com.b.a.b.c_2 config = new com.b.a.b.c_2.a_2()
                .b(false)
                .a(true)
                .c(true)
                .a(d.EXACTLY)
                .a(new b())
                .a();

        // memory cache and its size limit both take one eighth of the heap, in kilobytes
        com.b.a.b.e_2 configuration = new com.b.a.b.e_2.a_2(context)
                .a(config)
                .a(new com.b.a.a.b.a.b((int)(Runtime.getRuntime().maxMemory()/1024L)/8))
                .a((int)(Runtime.getRuntime().maxMemory()/1024L)/8)
                .b(25)
                .a(new com.b.a.a.a.a.b(new File(StoragePaths.getImageCachePath()), 604800L))
                .a(g.LIFO)
                .a();

        // This registers the configuration on the same `com.b.a.b.d_2.a()` instance that every
        // display and load method below uses.
        com.b.a.b.d_2.a().a(configuration);
    }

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

    public static void clearImage(ImageView imageView){
        displayUri("", imageView);
    }

    private static void displayUri(String uri, ImageView imageView) {
        displayUriSized(uri, imageView, 0, 0);
    }

    /**
     * A size is passed only when both dimensions are positive; for example (100, 0) passes null,
     * so neither dimension is applied.
     */
    private static void displayUriSized(String uri, ImageView imageView, int width, int height) {
        e imageSize = null;
        if (width > 0 && height > 0) {
            imageSize = new e(width, height);
        }
        com.b.a.b.d_2.a().a(uri, imageView, imageSize);
    }

    public static Bitmap loadBitmapFromUri(Uri uri){
        // The URI is percent-decoded so it reaches the loader in the same form as the strings
        // `toUriString` builds.
        return loadBitmapFromUri(Uri.decode(uri.toString()));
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

    private static Bitmap loadBitmapFromUriSized(String uri, int width, int height){
        e imageSize = null;
        if (width > 0 && height > 0) {
            imageSize = new e(width, height);
        }
        return com.b.a.b.d_2.a().a(uri, imageSize);
    }

    private static String toUriString(File file){
        // A null or missing file yields an empty string, not a file URI. The file URI is decoded
        // back, so a space that `Uri.fromFile` wrote as %20 becomes a space again.
        return (file != null && file.exists()) ? Uri.decode(Uri.fromFile(file).toString()) : "";
    }

    private static String toDrawableUri(int imageId){
        return String.format(Locale.ENGLISH, "drawable://%d", imageId);
    }
}
