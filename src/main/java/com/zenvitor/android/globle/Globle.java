package com.zenvitor.android.globle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS state for the navigation screens.
 */
public class Globle {
	/**
	 * True when the GPS provider is switched on.
	 */
	public static boolean checkOpenGPS(Activity activity) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Opens the system location settings, where the user can switch GPS on.
	 */
	public static void toggleOpenGPS(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}
}
