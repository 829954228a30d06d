package com.baidu.mapapi;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): starting the SDK keeps the
 * application context, which the stand-in geocoder hands to the platform's geocoder.
 */
public class SDKInitializer {
    private static android.content.Context context;

    public static void initialize(android.content.Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static android.content.Context getContext() {
        return context;
    }
}
