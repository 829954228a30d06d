package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.ui.activities.SignInFacadeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.widget.EditText;

import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.FacadeIntent;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.travel.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Creating an account from the facade: an e-mail the server does not know leads to the create
 * screen, whose name and password go to the account server as a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRegistrationTest {
    private SignInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SignInServer();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class),
                Robolectric.setupService(SessionService.class).onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();
        SessionManager.stopSession();
        AppConfig.instance.setUserId("");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.reply("/Account/v3/HasAccount", 200, "{\"hasAccount\":false}");
    }

    @After
    public void tearDown() {
        SessionManager.logoutAccount("u42");
        server.stop();
    }

    /**
     * Start screen, e-mail step, then the create screen: name and password as a user types them.
     */
    private ActivityFacadeNew create(String name, String password) throws Exception {
        final ActivityFacadeNew activity = Robolectric.buildActivity(ActivityFacadeNew.class, new FacadeIntent(app).getIntent()).setup().get();
        activity.findViewById(R.id.btnSignIn).performClick();
        await(() -> activity.findViewById(R.id.etxtEnterEmail) != null);
        ((EditText) activity.findViewById(R.id.etxtEnterEmail)).setText("ann@example.com");
        activity.findViewById(R.id.btnNext).performClick();
        await(() -> activity.findViewById(R.id.etxtName) != null);
        ((EditText) activity.findViewById(R.id.etxtName)).setText(name);
        ((EditText) activity.findViewById(R.id.etxtPassword)).setText(password);
        activity.findViewById(R.id.btnNext).performClick();
        return activity;
    }

    @Test
    public void newEmailCreatesTheAccountAndOpensRegistrationComplete() throws Exception {
        server.reply("/Account/v3/CreateTravelUser", 200, SignInFacadeTest.signInReply(server.url()));
        server.reply("/Interface", 200, "{\"code\":\"000000\",\"data\":{\"session\":\"s-1\"}}");

        final ActivityFacadeNew activity = create("Ann", "secret1");
        await(() -> "u42".equals(AppConfig.instance.getUserId()));

        assertTrue(server.requests.contains("/Account/v3/HasAccount?userIdentifier=ann%40example.com&method=1"));
        JSONObject sent = new JSONObject(server.bodies.get("/Account/v3/CreateTravelUser"));
        assertEquals("ann@example.com", sent.getString("email"));
        assertEquals("Ann", sent.getString("firstName"));
        // Only a hash of the password leaves the device.
        assertTrue(sent.getString("passwordHash").matches("(?i)[0-9a-f]{40}"));
        assertTrue(SessionManager.hasAccount());
        // A finished registration opens the completion screen, not the main screen.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityRegistrationComplete.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takenEmailShowsTheTakenError() throws Exception {
        server.reply("/Account/v3/CreateTravelUser", 200, "{\"err\":{\"code\":7,\"message\":\"\"}}");

        create("Ann", "secret1");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.this_email_is_taken_by_another_account), shadowOf(dialog).getMessage().toString());
        assertEquals("", AppConfig.instance.getUserId());
    }
}
