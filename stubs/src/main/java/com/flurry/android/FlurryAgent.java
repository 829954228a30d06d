package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the outside Flurry analytics SDK's static API (the served versions lack these
 * members). Nothing is recorded or sent: every call is accepted and dropped.
 */
public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession() {
    }

    public static void setAge(int age) {
    }

    public static void setGender(byte gender) {
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }
}
