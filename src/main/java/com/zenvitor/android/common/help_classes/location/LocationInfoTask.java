/*
 * Runs a RequestMyLocation on an AsyncTask background thread, then on the main thread stores any
 * result in LocationWeb's shared wrapper and notifies the listener. A failed request keeps the old
 * wrapper, and the listener receives that wrapper, or null if none exists yet.
 */
package com.zenvitor.android.common.help_classes.location;

import android.os.AsyncTask;

import com.zenvitor.android.common.rest.request.RequestMyLocation;

final class LocationInfoTask extends AsyncTask {
    /**
     * Set before execute, and it may stay null.
     */
    ManagerLocation.LocationWeb.ILocationInfoListener listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadLocation((RequestMyLocation[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ManagerLocation.LocationWeb.LocationInfo) result);
    }

    protected ManagerLocation.LocationWeb.LocationInfo loadLocation(RequestMyLocation... request) {
        try {
            // Only the first request runs, and any exception, including a wrong response type,
            // gives null.
            return ((RequestMyLocation.ResponseMyLocation) request[0].execute()).getLocationInfo();
        } catch (Exception e) {
            return null;
        }
    }

    protected void deliverResult(ManagerLocation.LocationWeb.LocationInfo result) {
        super.onPostExecute(result);
        if (result != null) {
            ManagerLocation.LocationWeb.mLocationInfoWrapper = new ManagerLocation.LocationWeb.LocationInfoWrapper(result);
        }
        if (this.listener != null) {
            this.listener.onLocationInfo(ManagerLocation.LocationWeb.mLocationInfoWrapper);
        }
    }
}
