/*
 * Waits up to 120 s for the session to leave maintenance and reports onMaintenanceDone or
 * onTimeout to a Listener. start arms the timeout, switches to WAITING and starts a SessionTimer.
 * It finishes at once when the session manager's status is already non-zero. Otherwise a locally
 * broadcast MaintenanceRule that is present and not expired ends the wait. The state field keeps
 * the outcomes exclusive: each path acts only while WAITING and resets to NONE before reporting.
 */
package com.zenvitor.android.analytics;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.authorize.ReceiverMaintenance;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.hosting.SessionTimer;

class MaintenanceWaiter {
    public enum State {
        NONE,
        WAITING
    }

    private State state = State.NONE;
    private Listener listener;
    private Handler handler = new Handler();
    private final int timeoutMs = 120 * 1000; //120s
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == State.WAITING) {
                state = State.NONE;
                if (listener != null)
                    listener.onTimeout();
            }
        }
    };

    interface Listener {
        void onTimeout();
        void onMaintenanceDone();
    }

    private final ReceiverMaintenance maintenanceReceiver = new ReceiverMaintenance() {
        @Override
        public void handleRule(MaintenanceRule rule) {
            // Rules arriving when no wait is active, or rules that are null or expired, are
            // ignored.
            if (state == State.NONE || !isActive(rule))
                return;
            state = State.NONE;
            if (listener != null)
                listener.onMaintenanceDone();
        }
    };

    private boolean isActive(MaintenanceRule rule) {
        return rule != null && !rule.isExpired();
    }

    /**
     * Registers the receiver right away; setReceiverEnabled(false) unregisters it and true
     * registers it again.
     */
    MaintenanceWaiter() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
        localBroadcastManager.registerReceiver(maintenanceReceiver, ReceiverMaintenance.createFilter());
    }

    void setReceiverEnabled(boolean enable) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
        if (enable)
            localBroadcastManager.registerReceiver(maintenanceReceiver, ReceiverMaintenance.createFilter());
        else
            localBroadcastManager.unregisterReceiver(maintenanceReceiver);
    }

    public void start(Listener listener, ProfileContext profile) {
        this.listener = listener;
        // Removing first means a restart within 120 s replaces the earlier timeout instead of
        // adding a second one.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
        state = State.WAITING;
        new SessionTimer(profile).start();
        // Checked after setting WAITING, so the early finish resets the state and the still-armed
        // timeout later finds NONE and does nothing.
        if (profile.getSessionManager().getStatus() != 0) {
            state = State.NONE;
            if (this.listener != null)
                this.listener.onMaintenanceDone();
        }
    }
}
