/*
 * Prints stack traces of network errors while the static enabled flag is set.
 */
package com.zenvitor.android.net;

public class NetLog {
    private static boolean enabled=true;
    public static String TAG="OkHttpUtils";

    public static void printStackTrace(Throwable e){
        if (enabled)
            e.printStackTrace();
    }

}
