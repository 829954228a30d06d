package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the outside Fabric SDK (not served by Maven Central). Starting kits does nothing:
 * no report service is reached.
 */
public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
