package com.baidu.location;

/**
 * Stand-in for the outside Baidu location SDK (not served by Maven Central): receives location fixes.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

