/*
 * Image utilities for Android bitmaps. Tinting, alpha, grayscale, scaling and joining each draw
 * into a new ARGB_8888 bitmap, or a scaled copy, and leave the source untouched. Decoding first
 * reads only the bounds to pick a power-of-two sample size, then does the real decode. File
 * helpers read size and EXIF orientation, rotate, save compressed output and copy content-uri data
 * into local files, and the sharing helpers hand a file to other apps through a chooser. None of
 * the methods keep state between calls.
 */
package com.zenvitor.android.common.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zenvitor.android.common.log.LogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, scaling, tinting, rotating and saving, and sharing image files.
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
        // SRC_IN keeps the filter colour only where the source pixel has alpha, so transparent
        // areas stay transparent and every visible pixel takes the colour.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour's own alpha is dropped and replaced by the alpha argument.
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
        // A height limit of Integer.MAX_VALUE leaves width as the only bound, so scaleToFit
        // shrinks by width alone: an 800x600 result with maxWidth 400 gets scale 0.5 and becomes
        // 400x300.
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
        // The smaller ratio wins so both sides fit: 200x100 into 50x50 gives min(0.25, 0.5) = 0.25
        // and a size of 50x25.
        float scale = Math.min(maxWidth / (float) source.getWidth(), maxHeight / (float) source.getHeight());
        // Clamping to 1 keeps a tiny side from rounding to 0, which createScaledBitmap would
        // reject.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        if (width == source.getWidth() && height == source.getHeight())
            return source;
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // Doubles while halving again still meets both requests: 4000x3000 with 1000x1000 gives 2,
        // since 4000/4 = 1000 still fits but 3000/4 = 750 does not.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
            sample *= 2;
        return sample;
    }

    public static Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the flag
        // must be cleared again before the second call, or no bitmap comes back.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode as for resources, reading the file twice.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmap(int resId) {
        return getAppResourceBitmap(resId);
    }

    /**
     * A copy of the bitmap drawn with the alpha (0 to 255).
     */
    public static Bitmap applyAlpha(int alpha, Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap toGrayscale(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every colour to its gray level; alpha is kept.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * The bitmaps one after another, below each other when vertical, else side by side.
     */
    public static Bitmap joinBitmaps(boolean vertical, Bitmap... bitmaps) {
        int width = 0;
        int height = 0;
        for (Bitmap bitmap : bitmaps) {
            if (vertical) {
                width = Math.max(width, bitmap.getWidth());
                height += bitmap.getHeight();
            } else {
                width += bitmap.getWidth();
                height = Math.max(height, bitmap.getHeight());
            }
        }
        // Sizes are clamped to 1 because createBitmap rejects a zero size, as with an empty
        // argument list.
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White fills any area the smaller bitmaps leave uncovered.
        canvas.drawColor(Color.WHITE);
        int offset = 0;
        for (Bitmap bitmap : bitmaps) {
            if (vertical) {
                // Example, vertical: 100x50 then 80x30 give a 100x80 result with the second bitmap
                // drawn at y = 50.
                canvas.drawBitmap(bitmap, 0, offset, null);
                offset += bitmap.getHeight();
            } else {
                canvas.drawBitmap(bitmap, offset, 0, null);
                offset += bitmap.getWidth();
            }
        }
        return result;
    }

    // ---- files ----

    /**
     * The size of the image in the file, read without decoding it; empty when it is no image.
     */
    public static Rect getImageBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // When the file cannot be decoded the reported size is negative, so the clamp turns it
        // into an empty rect.
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * The clockwise turn, in degrees, that the camera noted in the file for showing it upright.
     */
    public static int getExifRotation(File file) {
        try {
            // Orientations other than the three rotations, mirrored ones included, give 0, as does
            // a read error.
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogWriter.logException(e);
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by the degrees; the same bitmap for no turn.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        // Any multiple of 360, negative ones too, returns the source itself; a null source passes
        // through.
        if (degrees % 360 == 0 || source == null)
            return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the result has width and height swapped; filtering smooths the
        // resampled pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The file decoded at about the size asked for.
     */
    public static Bitmap decodeBitmap(Resources resources, String path, int reqWidth, int reqHeight) {
        // Without the clamp, a request of 0 or less would keep sampleSize's halving test true as
        // the sample grows.
        return decodeSampledFile(path, Math.max(reqWidth, 1), Math.max(reqHeight, 1));
    }

    /**
     * As decodeBitmap, turned upright as the file's camera data says.
     */
    public static Bitmap decodeRotatedFile(Resources resources, String path, int reqWidth, int reqHeight) {
        // The EXIF rotation is read from the file separately from the decode and applied
        // afterwards.
        return rotateBitmap(decodeBitmap(resources, path, reqWidth, reqHeight), getExifRotation(new File(path)));
    }

    public static String getFileExtension(Bitmap.CompressFormat format) {
        switch (format) {
            case PNG:
                return ".png";
            case WEBP:
                return ".webp";
            // JPEG and any other format not listed fall back to ".jpg".
            default:
                return ".jpg";
        }
    }

    /**
     * Writes the bitmap to the file; the file, or null when it could not be written.
     */
    public static File saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // The parent folder is made first so the output stream does not fail on a missing
        // directory.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // When compress reports failure, control falls through to null; the stream is closed
            // in finally either way.
            if (bitmap.compress(format, quality, output))
                return file;
        } catch (IOException e) {
            LogWriter.logException(e);
        } finally {
            closeQuietly(output);
        }
        return null;
    }

    public static File saveBitmap(File file, Bitmap bitmap, int quality) {
        return saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    public static File saveBitmap(File file, Bitmap bitmap) {
        // Defaults to JPEG at quality 90.
        return saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 90);
    }

    /**
     * Copies the content the uri points at into a new file in the directory; null when it cannot
     * be read.
     */
    public static File resolveUriToFile(Uri uri, String dirPath) {
        // A file uri is returned as its own path without copying.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null)
            return new File(uri.getPath());
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty())
            name = String.valueOf(System.currentTimeMillis());
        // Any character other than letters, digits, dot, underscore and dash becomes '_', so "my
        // photo.jpg" turns into "my_photo.jpg".
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        File file = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = My.getContext().getContentResolver().openInputStream(uri);
            // When the resolver gives no stream, null is returned before any file is created.
            if (input == null)
                return null;
            // a name of its own per copy, so pictures whose addresses end alike don't overwrite each other
            file = File.createTempFile("share", "_" + name, dir);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
            return file;
        } catch (IOException | SecurityException e) {
            LogWriter.logException(e);
            // A partly written copy is removed so no truncated file is left in the directory.
            if (file != null)
                file.delete();
            return null;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the method's result or its exception.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- sharing ----

    public static void shareImage(File file, Activity activity) {
        share(file, "image/*", activity);
    }

    public static void shareVideo(File file, Activity activity) {
        share(file, "video/*", activity);
    }

    /**
     * Offers the file to the apps that take the type, through the app's file provider.
     */
    private static void share(File file, String type, Activity activity) {
        if (file == null || activity == null)
            return;
        Uri uri;
        try {
            // The authority is the package name plus ".fileprovider"; a file outside the
            // provider's configured paths throws IllegalArgumentException, and a plain file uri is
            // used instead.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open a content uri it could not otherwise access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser with no title is shown.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
