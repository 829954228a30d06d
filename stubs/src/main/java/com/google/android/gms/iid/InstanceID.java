package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google's instance ID API (play-services-iid, not served by Maven Central). The
 * service cannot be reached from here, so asking for a token fails as it does offline.
 */
public class InstanceID {
    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
