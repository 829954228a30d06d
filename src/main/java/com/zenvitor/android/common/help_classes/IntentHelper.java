package com.zenvitor.android.common.help_classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks for an activity that can take an intent before it is started.
 */
public final class IntentHelper {

	private IntentHelper() {
	}

	/**
	 * True when some activity on the device takes the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return intent != null && !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean canHandle(Context context, Intent intent) {
		return isIntentAvailable(context, intent);
	}

	public static boolean canResolve(Context context, Intent intent) {
		return isIntentAvailable(context, intent);
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		return isIntentAvailable(context, intent);
	}
}
