/*
 * Holds one lazily built UserState: the holder class creates it on the first getInstance call, and
 * ensureInstance just forces that call.
 */
package com.zenvitor.android.globle;

public class UserState {

    private static class InstanceHolder {
        static UserState INSTANCE = new UserState();
    }

    public static UserState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void ensureInstance() {
        UserState instance = getInstance();
        if (instance != null) {
        }
    }

}
