/*
 * Drives the settings screen's logout button and its confirmation dialog under Robolectric, then
 * checks that the current account and stored user id are cleared and that the splash activity was
 * started. Setup creates Mira's account, records how many UpdateSession requests the server had
 * logged by then, and signs her in; the test waits for polling to pass that count before it taps
 * logout. After sign-out the poll count must stay flat, and after a second sign-in the logged
 * StartSession, Logout and EndSession requests must leave exactly one session open, polling no
 * more than five times in 4 s.
 */
package com.zenvitor.android.entities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivitySplash;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Signing out from the settings screen, after signing in from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {
    StandInSession session;
    String miraId;
    /**
     * UpdateSession requests logged before the second sign-in, so the wait before logout only
     * passes on a poll logged after it.
     */
    long signUpPolls;

    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        // Mira makes her account in the app and signs out, her device session closed, then signs in
        miraId = session.signedOut("mira@example.com", "secret1", "Mira");
        signUpPolls = polls();
        session.signIn("mira@example.com", "secret1");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void signingOutDropsTheAccountAndRestartsTheSplashScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ActivityNavigationSettings.class)
                .putExtra("currentTab", ActivityNavigationSettings.SettingsPage.NEW_SETTINGS.getValue());
        ActivityNavigationSettings activity = Robolectric.buildActivity(ActivityNavigationSettings.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes each intent it returns, so this empty loop empties the
        // queue of starts made while the screen was set up.
        while (shadowOf(app).getNextStartedActivity() != null) // only the starts after signing out count
            ;
        StandInSession.await(() -> polls() > signUpPolls); // the device session polls (first after 8 s)

        Touch.tap(activity.findViewById(R.id.viewLogout), R.id.txtButton);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();

        assertNull(SessionManager.getCurrentAccount());
        assertEquals("", AppConfig.instance.getUserId());
        Intent started;
        boolean splash = false;
        // ORs over every queued start, so the splash start counts wherever it sits in the queue; a
        // start with no component is skipped instead of throwing.
        while ((started = shadowOf(app).getNextStartedActivity()) != null)
            splash |= started.getComponent() != null && ActivitySplash.class.getName().equals(started.getComponent().getClassName());
        assertTrue(splash);

        // The device session is closed and its poll ends; signed in again, one session is open and polls at its rate.
        StandInSession.await(() -> session.standIn.device.sessionOf(miraId) == null);
        long polls = polls();
        // While it idles for 3.5 s of real time, the poll count must not move.
        idle(3500);
        assertEquals(polls, polls());
        session.signIn("mira@example.com", "secret1");
        Robolectric.buildActivity(ActivityNavigationSettings.class, intent).setup(); // a screen's timers keep the session polling
        // Each StartSession in the log must be matched by a Logout or EndSession except one, the
        // session just opened.
        assertEquals(1, count("StartSession") - count("Logout") - count("EndSession"));
        StandInSession.await(() -> polls() > polls);
        long polled = polls();
        idle(4000);
        // At most five polls in 4 s; a second polling session or a faster timer would push the
        // count past that.
        assertTrue(polls() - polled <= 5);
    }

    private long polls() {
        return count("UpdateSession");
    }

    private long count(String path) {
        // Counts log lines that contain "/" plus the path anywhere, so a longer path that begins
        // with the same name is counted too.
        return session.standIn.log.stream().filter(l -> l.contains("/" + path)).count();
    }

    private static void idle(long ms) throws Exception {
        // Uses await with a wall-clock deadline as its condition, so it returns once ms
        // milliseconds of real time have passed.
        long end = System.currentTimeMillis() + ms;
        StandInSession.await(() -> System.currentTimeMillis() > end);
    }
}
