/*
 * Inline span that draws a remote flag image inside a fixed box read from resources. Each draw
 * looks the image up by key in the profile's registry. When the file is not downloaded or does not
 * load, the default resource image is drawn and a download is requested through the profile's
 * server client with the listener given at construction. An optional fallback image set through
 * setFallbackResId is drawn over the flag in the same rectangle. getSize reports only the fixed
 * box, so the line reserves room before any image exists.
 */
package com.zenvitor.android.help_classes.smiles;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;

public class FlagImageSpan extends DynamicDrawableSpan {
    /**
     * Shared by all instances and read once when the class loads, so the application and its
     * resources must already be available then.
     */
    private static final Rect flagBounds;
    private Integer fallbackResId;
    private ProfileContext profile;
    private final String imageKey;
    private final int defaultResId;
    private final FileImageListener imageListener;

    static {
        Resources res = ProgramHelper.getApplication().getResources();
        flagBounds = new Rect(0, 0,
                res.getDimensionPixelSize(R.dimen.chat_cell_flag_width),
                res.getDimensionPixelSize(R.dimen.chat_cell_flag_height));
    }

    @Override
    public Drawable getDrawable() {
        return loadDrawable();
    }

    public FlagImageSpan(ProfileContext profile, String imageKey, int defaultResId, FileImageListener imageListener) {
        this.profile = profile;
        this.imageKey = imageKey;
        this.defaultResId = defaultResId;
        this.imageListener = imageListener;
    }

    public FlagImageSpan setFallbackResId(int resId) {
        this.fallbackResId = resId;
        return this;
    }

    public BitmapDrawable createFallbackDrawable() {
        return fallbackResId != null ? new BitmapDrawable(ProgramHelper.getResources(), ImageLoaderHelper.loadBitmapFromResource(fallbackResId)) : null;
    }

    public BitmapDrawable loadDrawable() {
        BitmapDrawable imageDrawable = null;
        try {
            RemoteImageArgs imageArgs = new RemoteImageArgs(profile.getRegistry().getImageLocation(imageKey));
            Bitmap image = imageArgs.isDownloaded() ?
                    ImageLoaderHelper.loadBitmapFromFile(imageArgs.getFile()) : null;
            // This branch runs on every loadDrawable call while the image is missing, so a
            // download request is made each time the span is drawn until the file is present.
            if (image == null) {
                image = ImageLoaderHelper.loadBitmapFromResource(defaultResId);
                profile.getServerClient().getImageListeners()
                        .request(imageArgs, imageListener);
            }
            imageDrawable = applyBounds(new BitmapDrawable(ProgramHelper.getResources(), image));
        } catch (Exception ex) {
            // Any failure, for example in the registry lookup, is logged and null is returned;
            // draw then uses the default drawable instead.
            AppLogger.logUntaggedError(ex);
        }
        return imageDrawable;
    }

    public BitmapDrawable createDefaultDrawable() {
        return applyBounds(new BitmapDrawable(ProgramHelper.getResources(), ImageLoaderHelper.loadBitmapFromResource(defaultResId)));
    }

    public BitmapDrawable applyBounds(BitmapDrawable drawable) {
        // Bounds are set only when none exist; a new BitmapDrawable starts with empty bounds, so
        // it always gets the shared flag box.
        if (drawable != null && drawable.getBounds().isEmpty())
            drawable.setBounds(flagBounds);
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Size comes from the default drawable, whose bounds are exactly flagBounds, so the
        // reported size does not depend on the downloaded image.
        Rect bounds = createDefaultDrawable().getBounds();
        if (fm != null) {
            // An ascent of minus the flag height and a descent of zero place the flag entirely
            // above the baseline in the reported metrics.
            fm.ascent = -bounds.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // The bounds start at 0, so the right edge equals the flag width.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Rect bounds = createDefaultDrawable().getBounds();
        BitmapDrawable drawable = loadDrawable();
        if (drawable == null)
            drawable = createDefaultDrawable();

        // save and restore keep the translate below from shifting anything drawn later on this
        // canvas.
        canvas.save();
        Bitmap image = drawable.getBitmap();
        // Fits the image inside the box and keeps its aspect ratio. Example: a 40x30 box and an
        // 80x40 image give scale min(0.5, 0.75) = 0.5, a 40x20 result, offsetX 0 and offsetY 5.
        float scale = Math.min((float)bounds.width() / (float)image.getWidth(), (float)bounds.height() / (float)image.getHeight());
        int scaledWidth = (int)(image.getWidth() * scale);
        int scaledHeight = (int)(image.getHeight() * scale);
        int offsetX = (bounds.width() - scaledWidth) / 2;
        int offsetY = (bounds.height() - scaledHeight) / 2;

        // Centers the flag vertically in the line using the line's top and bottom.
        int transY = top + (bottom - top - bounds.bottom) / 2;
        canvas.translate(x, transY);
        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()),
                new Rect(bounds.left + offsetX, bounds.top + offsetY,
                        bounds.left + offsetX + scaledWidth, bounds.top + offsetY + scaledHeight), null);

        BitmapDrawable fallbackDrawable = createFallbackDrawable();
        if (fallbackDrawable != null) {
            Bitmap fallbackImage = fallbackDrawable.getBitmap();
            // The fallback is stretched into the same destination rectangle as the flag, so it
            // takes the flag's scaled size rather than its own proportions.
            canvas.drawBitmap(fallbackImage, new Rect(0, 0, fallbackImage.getWidth(), fallbackImage.getHeight()),
                    new Rect(bounds.left + offsetX, bounds.top + offsetY,
                            bounds.left + offsetX + scaledWidth, bounds.top + offsetY + scaledHeight), null);
        }

        canvas.restore();
    }
}
