package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        String id = (String) session.user("ann@example.com", "secret1", "Ann").get("userID");
        final ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.etxtPassword) != null);
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret2");
        facade.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.email_or_password_incorrect), dialogMessage());
        assertFalse(SessionManager.hasAccount());

        // The stand-in keeps the hash sign-up sends and takes only that one, not the password.
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        facade.findViewById(R.id.btnNext).performClick();
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        assertEquals(ActivityManage.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, SessionManager.getCurrentAccount().getId());
        assertEquals("ann@example.com", SessionManager.getCurrentAccount().getDetails().getEmail());
    }

    @Test
    public void forgottenPasswordAsksTheServerToSendIt() throws Exception {
        session.user("ann@example.com", "secret1", "Ann");
        final ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.btnForgotPassword) != null);
        facade.findViewById(R.id.btnForgotPassword).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();

        assertEquals(app.getString(R.string.password_was_sent_to_your_email), dialogMessage());
        assertTrue(session.standIn.log.contains("GET /Account/v3/ResetPassword?email=ann%40example.com"));
    }

    @Test
    public void facebookButtonHandsOverToTheFacebookLogin() throws Exception {
        final ActivityFacadeNew facade = StandInSession.openFacade(null);
        facade.findViewById(R.id.btnFacebook).performClick();

        assertEquals("com.facebook.FacebookActivity", shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.hasAccount());
    }

    @Test
    public void pingFlagsOpenTheProgrammerSettingsToTheirPassword() throws Exception {
        session.standIn.account.flags = 12;
        final ActivityFacadeNew facade = StandInSession.openFacade(null);
        facade.findViewById(R.id.touchablePanel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("2121");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        assertEquals(ActivityPreferenceRootSettings.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
    }
}
