/*
 * Runs one location request off the UI thread and turns its response into a LocationInfo, then
 * back on the UI thread stores it in LocationFounder.currentLocation and notifies the listener.
 */
package com.zenvitor.android.common.help_classes.location_founder;

import android.os.AsyncTask;

import com.zenvitor.android.common.rest.request.RequestMyLocation;

final class LocationFetchTask extends AsyncTask<RequestMyLocation, Void, LocationFounder.LocationInfo> {
	
	LocationFounder.ILocationInfoListener listener;
	
	@Override
	protected LocationFounder.LocationInfo doInBackground(RequestMyLocation... requests) {
		return fetchLocation(requests);
	}
	
	@Override
	protected void onPostExecute(LocationFounder.LocationInfo result) {
		onLocationLoaded(result);
	}
	
	protected LocationFounder.LocationInfo fetchLocation(RequestMyLocation... requests)		{
		try {
            // Only the first request is run, and any exception, including a status other than
            // success, yields null.
            return new LocationFounder.LocationInfo(((RequestMyLocation.ResponseMyLocation)requests[0].execute()).getLocationInfo().toJObject());
		} catch (Exception e) {
            return null;
        }            
	}
	
	protected void onLocationLoaded(LocationFounder.LocationInfo result)
	{
		super.onPostExecute(result);
		if (result != null)
           LocationFounder.currentLocation = new LocationFounder.LocationInfoWrapper(result);
        	
        // The listener is called even for a null result and then gets the earlier location, or
        // null if none was found yet.
        if (listener != null)
        	listener.onLocationFound(LocationFounder.currentLocation);
	}
}
