package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): a marker image.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

