/*
 * Holds one lazily built AppState: the holder class creates it on the first getInstance call, and
 * ensureInstance just forces that call.
 */
package com.zenvitor.android.globle;

public class AppState {

    private static class InstanceHolder {
        static AppState INSTANCE = new AppState();
    }

    public static AppState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void ensureInstance() {
        AppState instance = getInstance();
        if (instance != null) {
        }
    }

}
