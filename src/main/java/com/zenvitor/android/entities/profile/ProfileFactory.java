/*
 * Turns profile JSON, given as text or as an already parsed object, into a Profile through
 * Profile.create and returns it under the ProfileView or ProfileDetails types.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class ProfileFactory {
    /**
     * Malformed text, or an exception inside Profile.create, is logged and yields null, so callers
     * must check the result.
     */
    static Profile parseRaw(String raw) {
        Profile profile = null;
        try {
            JSONObject json = new JSONObject(raw);
            profile = parseJson(json);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return profile;
    }

    private static Profile parseJson(JSONObject json) {
        return Profile.create(json);
    }

    public static ProfileView parseProfile(String raw) {
        return parseRaw(raw);
    }

    /**
     * Unlike parseRaw, nothing here catches an exception from Profile.create.
     */
    public static ProfileView profileFromJson(JSONObject json) {
        return parseJson(json);
    }

    public static ProfileDetails proxyFromJson(JSONObject json) {
        return parseJson(json);
    }
}
