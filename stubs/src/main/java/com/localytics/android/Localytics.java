package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the outside Localytics analytics SDK (not served by Maven Central). Nothing is
 * recorded or sent: every call is accepted and dropped.
 */
public final class Localytics {
    private Localytics() {
    }

    /**
     * The SDK's autoIntegrate registers activity lifecycle callbacks that open and close sessions,
     * but here no session is ever opened.
     */
    public static void autoIntegrate(Application application) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void registerPush(String senderId) {
    }

    public static void setPushRegistrationId(String registrationId) {
    }

    public static void tagEvent(String event) {
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
    }

    public static void tagScreen(String screen) {
    }

    public static void setCustomerId(String customerId) {
    }

    public static void setCustomerEmail(String email) {
    }

    public static void setCustomerFullName(String fullName) {
    }

    public static void setProfileAttribute(String attribute, String value) {
    }

    public static void setProfileAttribute(String attribute, long value) {
    }

    public static void setProfileAttribute(String attribute, Date value) {
    }

    public static void setProfileAttribute(String attribute, String[] values) {
    }
}
