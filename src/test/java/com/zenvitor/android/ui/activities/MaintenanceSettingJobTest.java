package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The stand-in started with a maintenance rule and a newer latest app version (its settings):
 * signing in shows the maintenance screen with the rule's texts; once the maintenance is over, the
 * signed-in app offers the update.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceSettingJobTest {
    private static final String[] SETTINGS = {"standin.maintenance.code", "0", "standin.maintenance.title", "Down for work",
            "standin.maintenance.message", "Back at noon", "standin.lastver", "1.1"};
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
        session.user("ann@example.com", "secret1", "Ann");
        ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.etxtPassword) != null);
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        facade.findViewById(R.id.btnNext).performClick();
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        assertEquals(ActivityMaintenance.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
        ActivityMaintenance shown = Robolectric.buildActivity(ActivityMaintenance.class).setup().get();
        assertEquals("Down for work", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Back at noon", ((TextView) shown.findViewById(R.id.textView)).getText().toString());

        // The maintenance is over: the stand-in answers sign-in again.
        session.standIn.account.maintenance = null;
        session.signIn("ann@example.com", "secret1");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_upate_is_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
