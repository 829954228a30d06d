package com.zenvitor.android.common.help_classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Bitmap decoding, scaling and tinting.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    /**
     * A copy of the bitmap painted in the color with the given alpha, keeping its shape.
     */
    public static Bitmap applyColorTint(int color, int alpha, Bitmap source) {
        if (source == null)
            return null;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)), PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap getAppResourceBitmap(int resId) {
        return BitmapFactory.decodeResource(My.getContext().getResources(), resId);
    }

    /**
     * The resource decoded no wider than maxWidth, keeping its proportions.
     */
    public static Bitmap getAppResourceBitmap(int resId, int maxWidth) {
        Bitmap bitmap = decodeSampledResource(My.getContext().getResources(), resId, maxWidth, Integer.MAX_VALUE);
        if (bitmap != null && bitmap.getWidth() > maxWidth)
            bitmap = scaleToFit(bitmap, maxWidth, Integer.MAX_VALUE);
        return bitmap;
    }

    /**
     * Scales the bitmap down or up so it fits into the box with its proportions kept; returns the
     * same bitmap when it already has that size.
     */
    public static Bitmap scaleToFit(Bitmap source, int maxWidth, int maxHeight) {
        float scale = Math.min(maxWidth / (float) source.getWidth(), maxHeight / (float) source.getHeight());
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        if (width == source.getWidth() && height == source.getHeight())
            return source;
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
            sample *= 2;
        return sample;
    }

    public static Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
