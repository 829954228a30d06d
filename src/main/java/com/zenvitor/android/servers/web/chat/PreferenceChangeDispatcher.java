/*
 * A process-wide SharedPreferences change listener that passes each change to the one
 * PreferenceListener stored for that key, if there is one.
 */
package com.zenvitor.android.servers.web.chat;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferenceChangeDispatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Keyed by preference name, so each key maps to at most one listener.
     */
    private final Map<String, PreferenceListener> listeners = new HashMap<>();

    /**
     * volatile so that the double-checked read in getInstance sees a fully built object.
     */
    private volatile static PreferenceChangeDispatcher instance;
    private static final Object lock = new Object();

    /**
     * The lock is taken only while instance is still null, and the second check inside it stops
     * two threads from each creating an instance.
     */
    public static PreferenceChangeDispatcher getInstance() {
        if(instance == null) {
            synchronized (lock) {
                if(instance == null) {
                    instance = new PreferenceChangeDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys with no stored listener are ignored.
        PreferenceListener listener = listeners.get(key);
        if(listener != null) {
            listener.onPreferenceChanged(sharedPreferences, key);
        }
    }

    public static abstract class PreferenceListener {
        protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            //Nothing by default
        }
    }
}
