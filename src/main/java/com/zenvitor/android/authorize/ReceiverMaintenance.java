/*
 * Listens for local broadcasts with the maintenance action, parses the JSON rule from the
 * Maintenance extra, and passes it to the subclass's handleRule. A missing or empty extra, or one
 * whose parsing throws, is dropped, with parse errors logged, so handleRule only gets a non-null
 * rule.
 */
package com.zenvitor.android.authorize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.help_classes.AppLogger;

public abstract class ReceiverMaintenance extends BroadcastReceiver {

	private static final String ACTION = "ActionMaintenance";

	/**
	 * Subclasses registered with this filter receive only the maintenance action.
	 */
	public static IntentFilter createFilter() {
		return new IntentFilter(ACTION);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION.equals(intent.getAction())) {
			MaintenanceRule rule = parseRule(intent);
			if (null != rule)
				handleRule(rule);
		}
	}

	private static MaintenanceRule parseRule(Intent intent) {
		MaintenanceRule rule = null;
		try {
			String json = intent.getStringExtra("Maintenance");
			if (!TextUtils.isEmpty(json))
				rule = new MaintenanceRule(json);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return rule;
	}


	public abstract void handleRule(MaintenanceRule rule);
}
