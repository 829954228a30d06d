package com.zenvitor.android.globle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

/**
 * Checks around the Google map screens: whether Google maps can run here, whether an app is
 * installed, and the map snapshot prepared for upload.
 */
public class PatchTask {
	/**
	 * Longest side, in pixels, of a snapshot sent for upload.
	 */
	private static final int MAX_SNAPSHOT_SIDE = 1024;

	/**
	 * True when Google Play services are available and up to date on this device.
	 */
	public static boolean isMapAvailable(Activity activity) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}

	public static boolean isAppInstalled(String packageName) {
		Context context = ProgramHelper.getContext();
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showMapUnavailable(Activity activity) {
		Toast.makeText(activity, R.string.no_map, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Scales the snapshot down so that its longest side is at most MAX_SNAPSHOT_SIDE; a smaller
	 * or null bitmap is returned as it is.
	 */
	public static Bitmap processBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest <= MAX_SNAPSHOT_SIDE)
			return bitmap;
		float scale = (float) MAX_SNAPSHOT_SIDE / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
	}
}
