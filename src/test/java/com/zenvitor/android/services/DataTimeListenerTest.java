/*
 * Checks that the app's start queues SessionService and that, once it is created and started,
 * system clock broadcasts come back as local broadcasts. A time tick gives only TIME_TICK_ACTION,
 * and a timezone change gives only TIME_ACTION. A local receiver records each action it gets in a
 * list, which is cleared between the two broadcasts.
 */
package com.zenvitor.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.servers.web.SessionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The session service the app starts listens to the system clock and turns it into the app's local
 * TIME_ACTION / TIME_TICK_ACTION events.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTimeListenerTest {

    @Test
    public void sessionServiceTurnsSystemTimeBroadcastsIntoLocalEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start already asked for this service; taking the queued intent both checks it
        // and lets the service be built from the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SessionService.class.getName(), started.getComponent().getClassName());
        // The service must be created and started before the broadcasts below, or nothing would
        // turn them into local events.
        Robolectric.buildService(SessionService.class, started).create().startCommand(0, 1);

        final List<String> events = new ArrayList<>();
        IntentFilter filter = new IntentFilter("TIME_ACTION");
        filter.addAction("TIME_TICK_ACTION");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, filter);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Robolectric delivers the system broadcast, and the local one it leads to, on the main
        // looper, so idling it runs both receivers before the checks.
        ShadowLooper.idleMainLooper();
        // a minute within the same day is a tick only
        assertTrue(events.contains("TIME_TICK_ACTION"));
        assertFalse(events.contains("TIME_ACTION"));

        // Without this clear, the tick recorded above would still be in the list and fail the
        // check that a timezone change gives no tick.
        events.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ShadowLooper.idleMainLooper();
        // any other time change is a time event only
        assertTrue(events.contains("TIME_ACTION"));
        assertFalse(events.contains("TIME_TICK_ACTION"));
    }
}
