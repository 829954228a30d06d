/*
 * Checks that a MaintenanceWaiter started again from inside its own onTimeout times out a second
 * time. The profile is hand-built, and its session manager reports status 0. The main looper is
 * advanced in two fixed steps of virtual time while the test counts timeout callbacks.
 */
package com.zenvitor.android.analytics;

import static org.junit.Assert.assertEquals;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.session.connection.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * The wait for the central endpoint, on a profile whose session is not open yet.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceWaiterTest {

    @Test
    public void aWaitStartedAgainFromItsTimeoutTimesOutAgain() {
        // This one-element holder lets the proxy's handler return a session manager made after the
        // proxy, because that manager's constructor needs the profile itself.
        final SessionManager[] session = new SessionManager[1];
        // Every method other than getSessionManager answers 0L when it returns long, and null
        // otherwise.
        final ProfileContext profile = (ProfileContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProfileContext.class}, (proxy, method, args) ->
                        method.getName().equals("getSessionManager") ? session[0]
                                : method.getReturnType() == long.class ? 0L : null);
        session[0] = new SessionManager(profile) {
            @Override
            public int getStatus() {
                return 0;
            }
        };
        final MaintenanceWaiter waiter = new MaintenanceWaiter();
        final int[] timeouts = new int[1];
        waiter.start(new MaintenanceWaiter.Listener() {
            @Override
            public void onTimeout() {
                // Only the first timeout restarts the wait, so the chain ends with the second and
                // exactly 2 callbacks are expected.
                if (++timeouts[0] == 1)
                    waiter.start(this, profile);
            }

            @Override
            public void onMaintenanceDone() {
            }
        }, profile);

        // The first 120 s step fires the first wait's timeout, which starts the wait again. The
        // second step must then fire the restarted wait's timeout.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals(2, timeouts[0]);
    }
}
