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

    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        session.user("mira@example.com", "secret1", "Mira");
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
        while (shadowOf(app).getNextStartedActivity() != null) // only the starts after signing out count
            ;

        Touch.tap(activity.findViewById(R.id.viewLogout), R.id.txtButton);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();

        assertNull(SessionManager.getCurrentAccount());
        assertEquals("", AppConfig.instance.getUserId());
        Intent started;
        boolean splash = false;
        while ((started = shadowOf(app).getNextStartedActivity()) != null)
            splash |= started.getComponent() != null && ActivitySplash.class.getName().equals(started.getComponent().getClassName());
        assertTrue(splash);
    }
}
