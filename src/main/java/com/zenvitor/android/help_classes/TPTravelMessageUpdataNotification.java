/*
 * Forwards every received broadcast, with its context and intent, to the UpdateListener when one
 * is set; otherwise broadcasts are ignored.
 */
package com.zenvitor.android.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TPTravelMessageUpdataNotification extends BroadcastReceiver {
	public String action = "com.travel.android.up.new";
	private UpdateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onUpdate(context, intent);
		}
	}

	interface UpdateListener {
		public void onUpdate(Context context, Intent intent);
	}

}
