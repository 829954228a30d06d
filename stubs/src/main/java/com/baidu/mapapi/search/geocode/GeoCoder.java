package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): address lookups. The
 * service cannot be reached from here, so a point lookup asks the platform's
 * {@code android.location.Geocoder} on a worker thread and answers on the main thread: the first
 * address as the point's address and description, every address as a nearby place; a network
 * error when the platform has no geocoder or fails, "not found" when it knows no address.
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null)
            return false;
        final LatLng point = option.location;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(point);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onGetReverseGeoCodeResult(result);
                    }
                });
            }
        }, "geocoder").start();
        return true;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<Address> found;
        try {
            if (!Geocoder.isPresent())
                throw new java.io.IOException("no geocoder");
            found = new Geocoder(SDKInitializer.getContext(), Locale.getDefault()).getFromLocation(point.latitude, point.longitude, 10);
        } catch (Exception e) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
            return result;
        }
        if (found == null || found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        Address first = found.get(0);
        List<PoiInfo> pois = new ArrayList<>();
        for (Address a : found) {
            PoiInfo poi = new PoiInfo();
            poi.name = a.getFeatureName();
            poi.address = line(a);
            poi.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : point;
            pois.add(poi);
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        // The SDK numbers China 0; the platform gives ISO codes, so every other country is -1 here.
        detail.countryCode = "CN".equalsIgnoreCase(first.getCountryCode()) ? 0 : -1;
        result.set(line(first), point, detail, first.getFeatureName() != null ? first.getFeatureName() : line(first), pois);
        return result;
    }

    private static String line(Address a) {
        if (a.getMaxAddressLineIndex() >= 0)
            return a.getAddressLine(0);
        StringBuilder out = new StringBuilder();
        for (String part : new String[]{a.getThoroughfare(), a.getLocality(), a.getCountryName()})
            if (part != null)
                out.append(out.length() > 0 ? ", " : "").append(part);
        return out.toString();
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
