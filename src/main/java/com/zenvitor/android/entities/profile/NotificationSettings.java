/*
 * Reads three notification values (sound state, melody and vibration state) from a JSON object
 * held by reference. Each getter rereads its key on every call and stores the result in its field.
 * createEmpty wraps a fresh object, so each getter then returns an empty string.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONObject;

public class NotificationSettings extends ProfileBase {
    private String notifySoundState;
    private String notifySoundMelody;
    private String notifyVibrationState;
    private JSONObject settingsJson;

    public NotificationSettings(JSONObject obj) {
        settingsJson = obj;
    }

    public String getSoundState() {
        // With a null object this field is never assigned, so the getter returns null instead of a
        // string.
        if (settingsJson != null) {
            notifySoundState = settingsJson.optString("notify_sound_state");
        }
        return notifySoundState;
    }

    public String getSoundMelody() {
        if (settingsJson != null) {
            notifySoundMelody = settingsJson.optString("notify_sound_melody");
        }
        return notifySoundMelody;
    }

    public String getVibrationState() {
        if (settingsJson != null) {
            notifyVibrationState = settingsJson.optString("notify_vibration_state");
        }
        return notifyVibrationState;
    }

    public static NotificationSettings createEmpty() {
        JSONObject obj = new JSONObject();
        NotificationSettings instance = new NotificationSettings(obj);
        return instance;
    }
}
