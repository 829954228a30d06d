package com.baidu.mapapi.map;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): what to put on the map.
 */
public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}

