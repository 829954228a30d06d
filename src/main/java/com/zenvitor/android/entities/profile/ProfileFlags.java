/*
 * Answers bit tests against the "flags" integer of an optional JSON object, using 100671552 when
 * there is no object or no such key.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONObject;

/**
 * Profile flags read from a JSON object
 */
public class ProfileFlags implements FlagChecker {

    private JSONObject data;
    private int cachedFlags;

    public ProfileFlags() {
    }

    public ProfileFlags(JSONObject data) {
        this.data = data;
    }

    /**
     * Rereads data on every check, so a change to the object shows up at the next check.
     */
    private int loadFlags() {
        if (data != null) {
            cachedFlags = data.optInt("flags", 100671552);
        } else {
            cachedFlags = 100671552;
        }
        return cachedFlags;
    }

    @Override
    public boolean check(int flag) {
        // Every bit of flag must be set: with stored 4 and flag 6 the result is false.
        return (loadFlags() & flag) == flag;
    }

    // Creating default flag
    public static ProfileFlags createDefault() {
        // Stores the same default explicitly, so checks answer as they would for the no-argument
        // constructor.
        JSONObject jsonFlag = new JSONObject();
        try {
            jsonFlag.put("flags", 100671552);
        } catch (Exception e) {
        }
        return new ProfileFlags(jsonFlag);
    }

}
