package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The facade's e-mail and password sign-in against the stand-in's account server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFacadeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static String dialogMessage() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void wrongThenRightPasswordOpensTheAccountOnTheMainScreen() throws Exception {
        // Ann makes her account in the app, enters it from the completion screen, and signs out, her device
        // session closed (it would poll the next test's stand-in)
        String id = session.signUp("ann@example.com", "secret1", "Ann");
        await(() -> AppConfig.instance.getUserSettings().isShowRegistrationComplete()); // the completion screen, once signed in
        Intent complete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final ActivityRegistrationComplete registered = Robolectric.buildActivity(ActivityRegistrationComplete.class, complete).setup().get();
        await(() -> registered.findViewById(R.id.btnEnterZenviTor) != null);
        Touch.tap(registered.findViewById(R.id.btnEnterZenviTor));
        await(() -> shadowOf(registered).getNextStartedActivity() != null); // the main screen
        session.signOut();
        final ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.etxtPassword) != null);
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret2");
        Touch.tap(facade.findViewById(R.id.btnNext));
        assertEquals(app.getString(R.string.email_or_password_incorrect), dialogMessage());
        assertFalse(SessionManager.hasAccount());

        // The stand-in keeps the hash sign-up sends and takes only that one, not the password.
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        Touch.tap(facade.findViewById(R.id.btnNext));
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        assertEquals(ActivityManage.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, SessionManager.getCurrentAccount().getId());
        assertEquals("ann@example.com", SessionManager.getCurrentAccount().getDetails().getEmail());
    }

    @Test
    public void forgottenPasswordAsksTheServerToSendIt() throws Exception {
        // Ann makes her account in the app and signs out, her device session closed (it would poll the next test's stand-in)
        session.signedOut("ann@example.com", "secret1", "Ann");
        final ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.btnForgotPassword) != null);
        Touch.tap(facade.findViewById(R.id.btnForgotPassword));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);

        assertEquals(app.getString(R.string.password_was_sent_to_your_email), dialogMessage());
        assertTrue(session.standIn.log.contains("GET /Account/v3/ResetPassword?email=ann%40example.com"));
    }

    @Test
    public void facebookButtonHandsOverToTheFacebookLogin() throws Exception {
        final ActivityFacadeNew facade = StandInSession.openFacade(null);
        Touch.tap(facade.findViewById(R.id.btnFacebook));

        assertEquals("com.facebook.FacebookActivity", shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.hasAccount());
    }

    @Test
    public void pingFlagsOpenTheProgrammerSettingsToTheirPassword() throws Exception {
        session.standIn.account.flags = 12;
        final ActivityFacadeNew facade = StandInSession.openFacade(null);
        Touch.tap(facade.findViewById(R.id.touchablePanel));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("2121");
        Touch.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        Intent root = shadowOf(facade).getNextStartedActivity();
        assertEquals(ActivityPreferenceRootSettings.class.getName(), root.getComponent().getClassName());

        // App settings, the first row, opens the programmer settings; there the chat server chooser
        // goes from Auto to V3 Force, the list is laid out again and the screen stays open.
        ListView rows = Robolectric.buildActivity(ActivityPreferenceRootSettings.class, root).setup().get().getListView();
        tapRow(rows, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<ActivityPreferenceProgrammerSettings> programmer = Robolectric.buildActivity(ActivityPreferenceProgrammerSettings.class, open).setup();
        rows = programmer.get().getListView();
        float size = titleSize(rows.getChildAt(0));
        tapRow(rows, 0);
        tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(programmer.get().isFinishing());
        // The rows keep their text size through the change and scrolling down, up and down again.
        for (int to : new int[] {rows.getCount() - 1, 0, rows.getCount() - 1}) {
            rows.setSelection(to);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (int i = 0; i < rows.getChildCount(); i++) {
                assertEquals(size, titleSize(rows.getChildAt(i)), 0.01f);
            }
        }
        // Kept: the screen opened again shows the value.
        programmer.pause().stop();
        assertEquals("V3 Force", Robolectric.buildActivity(ActivityPreferenceProgrammerSettings.class, open).setup().get()
                .findPreference("lbChatServerVersion").getSummary());
    }

    /** Taps the list's shown row; a list runs its item click after the pressed state shows. */
    private static void tapRow(ListView list, int at) {
        Touch.tap(list.getChildAt(at));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static float titleSize(View row) {
        return ((TextView) row.findViewById(android.R.id.title)).getTextSize();
    }
}
