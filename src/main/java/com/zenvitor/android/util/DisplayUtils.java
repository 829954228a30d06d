package com.zenvitor.android.util;

import android.content.Context;

/**
 * Converts between density-independent pixels, pixels and scaled pixels of the context's display.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Converts pixels to scaled pixels for text sizes, rounded to the nearest.
     */
    public static int pxToSp(Context context, float px) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / fontScale + 0.5f);
    }
}
