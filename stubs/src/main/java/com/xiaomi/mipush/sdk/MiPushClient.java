package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the outside Xiaomi MiPush SDK (not served by Maven Central): registration with the push service. That service cannot be
 * reached from here, so registering yields no registration ID.
 */
public final class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    /** Null: the device has not been registered with the service. */
    public static String getRegId(Context context) {
        return null;
    }
}

