package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside Baidu location SDK (not served by Maven Central): the location client.
 * Its service cannot be reached from here, so on start it hands its listeners, on the main thread,
 * what the platform reports: the Android LocationManager's last known location (none when the
 * platform knows none).
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final Location last = lastKnown();
        if (last == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started)
                    return;
                for (BDLocationListener listener : new ArrayList<>(listeners))
                    listener.onReceiveLocation(new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy()));
            }
        });
    }

    public void stop() {
        started = false;
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return null;
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
