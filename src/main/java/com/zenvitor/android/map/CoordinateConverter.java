/*
 * Shifts coordinates between three map datums using static formulas only. WGS-84 to GCJ-02 adds an
 * offset that delta computes from the point; GCJ-02 to WGS-84 subtracts it. BD-09 is reached from
 * GCJ-02 by a small polar distortion plus a fixed shift, and bd09ToWgs84 chains both steps.
 */
package com.zenvitor.android.map;

/**
 * Converts between the WGS-84 datum (GPS, Google outside China), GCJ-02 (maps in mainland China)
 * and BD-09 (Baidu). Points outside mainland China are left unshifted by the GCJ-02 step.
 */
public class CoordinateConverter {
    /**
     * Scales a coordinate in degrees into the angle used by the small BD-09 sine and cosine terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static Coordinates wgs84ToGcj02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new Coordinates(lat, lng);
        }
        double[] d = delta(lat, lng);
        // Inside the box, for example lat 35, lng 105, the offset from delta is added to each
        // axis.
        return new Coordinates(lat + d[0], lng + d[1]);
    }

    public static Coordinates gcj02ToWgs84(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new Coordinates(lat, lng);
        }
        double[] d = delta(lat, lng);
        // Takes delta at the given GCJ-02 point, whereas wgs84ToGcj02 took it at the WGS-84 point.
        // A round trip therefore comes back close to the start, but not exactly to it.
        return new Coordinates(lat - d[0], lng - d[1]);
    }

    public static Coordinates gcj02ToBd09(double lat, double lng) {
        // Turns the point into a radius and an angle, each nudged slightly, then converts back to
        // latitude and longitude and adds 0.006 and 0.0065.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new Coordinates(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static Coordinates bd09ToGcj02(double lat, double lng) {
        // Undoes the BD-09 steps in reverse order. It removes the fixed shift first, then
        // subtracts the polar nudges.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Coordinates(z * Math.sin(theta), z * Math.cos(theta));
    }

    public static Coordinates bd09ToWgs84(double lat, double lng) {
        Coordinates gcj = bd09ToGcj02(lat, lng);
        return gcj02ToWgs84(gcj.getLatitude(), gcj.getLongitude());
    }

    private static boolean outOfChina(double lat, double lng) {
        // A rectangular box: any point inside it counts as China. For example, lat 51.5, lng -0.1
        // falls below 72.004 and passes through unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] delta(double lat, double lng) {
        // Works on offsets from lng 105, lat 35. Note the swap: transformLat takes the longitude
        // offset as x.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // Scales both offsets into degrees by factors built from A and EE at this latitude. The
        // longitude factor divides by cos(lat), so the same offset gives more degrees farther
        // north.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        // At the reference point (x = 0, y = 0) every sine and the root vanish, so this returns
        // -100.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        // At x = 0, y = 0 this returns 300, by the same vanishing terms.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
