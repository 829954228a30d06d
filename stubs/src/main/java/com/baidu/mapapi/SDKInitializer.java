package com.baidu.mapapi;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): starting the SDK needs nothing here.
 */
public class SDKInitializer {
    public static void initialize(android.content.Context context) {
    }
}

