package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the outside Crashlytics crash reporter (not served by Maven Central). Nothing is
 * reported: logged exceptions are dropped.
 */
public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
    }
}
