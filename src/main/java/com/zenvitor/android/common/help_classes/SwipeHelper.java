/*
 * Converts two fixed dp distances used for swipe detection into pixels for the given resources'
 * density.
 */
package com.zenvitor.android.common.help_classes;

import android.content.res.Resources;

/**
 * Swipe distances scaled to the screen density.
 */
public final class SwipeHelper {
    private static final int SWIPE_THRESHOLD_DP = 100;
    private static final int SWIPE_MIN_DISTANCE_DP = 120;

    private SwipeHelper() {
    }

    public static int getSwipeThreshold(Resources resources) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 100 dp gives
        // 150 px and 120 dp gives 180 px.
        return (int) (SWIPE_THRESHOLD_DP * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int getSwipeMinDistance(Resources resources) {
        return (int) (SWIPE_MIN_DISTANCE_DP * resources.getDisplayMetrics().density + 0.5f);
    }
}
