/*
 * Publishes session events as app-local broadcasts: version info, state changes and maintenance
 * rules, each an intent with a fixed action and an extras bundle. Receivers get the maintenance
 * rule only in its toString form, since that is all the bundle carries.
 */
package com.zenvitor.android.servers.session.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.help_classes.ProgramHelper;

public class SessionNotifier {

    private final LocalBroadcastManager broadcaster;
	
	public SessionNotifier() {
        broadcaster = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
    }

    /**
     * Empty or null tags are not broadcast.
     */
    void broadcastVersionInfo(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            Bundle bundle = new Bundle();
            bundle.putInt("What", 1);
            bundle.putString("Tag", tag);
            Intent intent = new Intent().setAction("SessionVersionInfo").putExtras(bundle);

            broadcaster.sendBroadcast(intent);
        }
    }

	/**
	 * StateTracker sends 0 on reset, 1 when the session opens and 2 when the short backoff runs
	 * out.
	 */
	void broadcastStateChanged(int newState) {
		Bundle bundle = new Bundle();
		bundle.putInt("What", 1);
		bundle.putInt("State", newState);
		Intent intent = new Intent().setAction("SessionStateChanged").putExtras(bundle);

        broadcaster.sendBroadcast(intent);
	}

    void broadcastMaintenanceRule(IMaintenanceRule maintenanceRule) {
        Bundle bundle = new Bundle();
        bundle.putString("Maintenance", maintenanceRule.toString());
        Intent intent = new Intent().setAction("ActionMaintenance").putExtras(bundle);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Static variant for callers without a notifier; it sends the same intent through the manager
     * of the given context.
     */
    public static void sendMaintenanceBroadcast(Context context, IMaintenanceRule maintenanceRule) {
        Bundle bundle = new Bundle();
        bundle.putString("Maintenance", maintenanceRule.toString());
        Intent intent = new Intent().setAction("ActionMaintenance").putExtras(bundle);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(intent);
    }
}
