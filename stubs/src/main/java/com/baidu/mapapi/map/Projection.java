package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): turns a screen point into a map point, by the map's centre and zoom
 * (a 256-pixel world tile doubled at each zoom level).
 */
public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        if (point == null || status.target == null)
            return null;
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
        double latitude = status.target.latitude - (point.y - status.targetScreen.y) * degreesPerPixel;
        double longitude = status.target.longitude + (point.x - status.targetScreen.x) * degreesPerPixel;
        return new LatLng(Math.max(-90, Math.min(90, latitude)), longitude);
    }
}

