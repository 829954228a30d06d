package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * An upgrade rule kept from an earlier run: the maintenance screen shows it until the account
 * server answers the sign-in screen's ping, and then lets the user into the app. Then signing in
 * meets the protocol rule with the store style that the stand-in's settings give: its screen's
 * button opens the store.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        System.setProperty("standin.maintenance.code", "2");
        System.setProperty("standin.maintenance.btnstyle", "2");
        System.setProperty("standin.maintenance.btntext", "Get it");
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
        System.getProperties().stringPropertyNames().stream().filter(n -> n.startsWith("standin.")).forEach(System::clearProperty);
    }

    @Test
    public void keptUpgradeRuleShowsUntilTheAccountServerAnswers() throws Exception {
        AppConfig.instance.setMaintenance("{\"code\":1,\"active\":true,\"title\":\"Too old\",\"message\":\"Get the new version\"}");
        assertTrue(MaintenanceChecker.isMaintenanceActive());
        ActivityMaintenance shown = Robolectric.buildActivity(ActivityMaintenance.class).setup().get();
        assertEquals("Too old", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Get the new version", ((TextView) shown.findViewById(R.id.textView)).getText().toString());

        StandInSession.openFacade("ann@example.com");
        StandInSession.await(() -> !MaintenanceChecker.isMaintenanceActive());
        assertTrue(session.standIn.log.toString().contains("/Account/v3/TravelPing"));
        assertEquals("", AppConfig.instance.getMaintenance());

        // Back on the maintenance screen, the user goes on into the app.
        ActivityMaintenance lifted = Robolectric.buildActivity(ActivityMaintenance.class).setup().get();
        assertEquals(ActivityManage.class.getName(), shadowOf(lifted).getNextStartedActivity().getComponent().getClassName());

        // Ann makes her account in the app while the stand-in's rule is off (it refuses account creation), and signs out
        Map<String, Object> rule = session.standIn.account.maintenance;
        session.standIn.account.maintenance = null;
        session.signedOut("ann@example.com", "secret1", "Ann");
        session.standIn.account.maintenance = rule;
        ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        StandInSession.await(() -> facade.findViewById(R.id.etxtPassword) != null);
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        Touch.tap(facade.findViewById(R.id.btnNext));
        StandInSession.await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        assertEquals(ActivityMaintenance.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
        ActivityMaintenance protocol = Robolectric.buildActivity(ActivityMaintenance.class).setup().get();
        TextView store = protocol.findViewById(R.id.btnUpdate);
        assertEquals(View.VISIBLE, store.getVisibility());
        assertEquals("Get it", store.getText().toString());
        Touch.tap(store);
        assertEquals("market://details?id=" + protocol.getPackageName(), shadowOf(protocol).getNextStartedActivity().getDataString());
    }
}
