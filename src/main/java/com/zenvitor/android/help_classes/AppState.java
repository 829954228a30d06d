/*
 * Holds one process-wide instance, created on first access, which keeps a Context set from outside
 * and lazily builds the shared SystemSettings.
 */
package com.zenvitor.android.help_classes;

import android.content.Context;

public class AppState {

    private static AppState instance;
    private Context context;

    private SystemSettings helper;
    public static SystemSettings getHelper() {
        // The first call creates the settings and loads them once, and later calls return that
        // same object.
        if (getInstance().helper == null) {
            getInstance().helper = new SystemSettings();
            getInstance().helper.loadSettings();
        }
        return  getInstance().helper;
    }

    public static AppState getInstance() {
        if (instance == null)
            instance = new AppState();
        return instance;
    }

    public static void setContext(Context context) {
        getInstance().context = context;
    }
}
