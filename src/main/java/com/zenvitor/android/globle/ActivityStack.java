/*
 * Keeps named Activity references in one static map so other code can fetch a screen by name or
 * close every registered screen at once. Registering under a name already present replaces the
 * older entry; finishAll calls finish on each entry, then empties the map.
 */
package com.zenvitor.android.globle;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityStack {

    private static Map<String, Activity> activities = new HashMap<String, Activity>();

    public static Activity getActivity(String key) {
        return activities.get(key);
    }

    public static void register(Activity activity, String name) {
        if (activities == null) {
            activities = new HashMap<String, Activity>();
        }
        activities.put(name, activity);
    }

    public static void finishAll() {
        Activity activity;
        if (activities != null) {
            for (String key : activities.keySet()) {
                activity = activities.get(key);
                activity.finish();
            }
            activities.clear();
        }
    }

}
