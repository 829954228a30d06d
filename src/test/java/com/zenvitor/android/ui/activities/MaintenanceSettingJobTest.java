package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * The stand-in started with a maintenance rule (its settings): signing in shows the maintenance
 * screen with the rule's texts; once the maintenance is over, the signed-in app offers the update
 * for a newer latest version, naming both, and not for its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceSettingJobTest {
    private static final String[] SETTINGS = {"standin.maintenance.code", "0", "standin.maintenance.title", "Down for work",
            "standin.maintenance.message", "Back at noon"};
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < SETTINGS.length; i += 2)
            System.setProperty(SETTINGS[i], SETTINGS[i + 1]);
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
        for (int i = 0; i < SETTINGS.length; i += 2)
            System.clearProperty(SETTINGS[i]);
    }

    @Test
    public void signInDuringMaintenanceShowsItsScreenThenTheUpdateIsOffered() throws Exception {
        // Ann makes her account in the app while the stand-in's rule is off (it refuses account creation), and signs out
        Map<String, Object> rule = session.standIn.account.maintenance;
        session.standIn.account.maintenance = null;
        session.signedOut("ann@example.com", "secret1", "Ann");
        session.standIn.account.maintenance = rule;
        ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.etxtPassword) != null);
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        Touch.tap(facade.findViewById(R.id.btnNext));
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        assertEquals(ActivityMaintenance.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
        ActivityMaintenance shown = Robolectric.buildActivity(ActivityMaintenance.class).setup().get();
        assertEquals("Down for work", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Back at noon", ((TextView) shown.findViewById(R.id.textView)).getText().toString());

        // The maintenance is over: the stand-in answers sign-in again, naming the device's own version: no update.
        session.standIn.account.maintenance = null;
        session.signIn("ann@example.com", "secret1");
        // Its device session open is done once it polls (a screen's timer holds it): restarted while that open runs, the poll it then sets cancels the new open.
        SessionTimer timer = session.polling();
        await(() -> "1.0.0.10000".equals(AppConfig.instance.getLastVer()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The next device session names a newer version: the update names both.
        session.standIn.device.lastver = "1.1.0.11000";
        SessionManager.getCurrentAccount().getSessionManager().restartSession();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_upate_is_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nf_your_app_version_is_old_please_update_to_latest_version,
                "1.1.0.11000", "1.0.0.10000"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        timer.stop();
    }
}
