package com.zenvitor.android.ui.activities;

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

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
 * The facade's e-mail and password sign-in against a loopback account server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFacadeTest {
    private static final String PROFILE = "{\"publicBase\":{\"userID\":\"u42\",\"nickname\":\"ann\"},"
            + "\"privateBase\":{\"email\":\"ann@example.com\",\"state\":1}}";

    private SignInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SignInServer();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class),
                Robolectric.setupService(SessionService.class).onBind(null));
        // As at the app's start: the session service is bound and holds no account yet.
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();
        SessionManager.stopSession();
        AppConfig.instance.setUserId("");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.reply("/Account/v3/HasAccount", 200, "{\"hasAccount\":true,\"email\":\"ann@example.com\",\"userIdentifierType\":0}");
    }

    @After
    public void tearDown() {
        SessionManager.logoutAccount("u42");
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Start screen, e-mail step, password step: the user types as on the device.
     */
    private ActivityFacadeNew signIn(String password) throws Exception {
        final ActivityFacadeNew activity = Robolectric.buildActivity(ActivityFacadeNew.class, new FacadeIntent(app).getIntent()).setup().get();
        activity.findViewById(R.id.btnSignIn).performClick();
        await(() -> activity.findViewById(R.id.etxtEnterEmail) != null);
        ((EditText) activity.findViewById(R.id.etxtEnterEmail)).setText("ann@example.com");
        activity.findViewById(R.id.btnNext).performClick();
        await(() -> activity.findViewById(R.id.etxtPassword) != null);
        ((EditText) activity.findViewById(R.id.etxtPassword)).setText(password);
        activity.findViewById(R.id.btnNext).performClick();
        return activity;
    }

    /**
     * The account server's sign-in answer; every endpoint of the account is the loopback server.
     */
    static String signInReply(String u) {
        return "{\"authorization\":\"tok-1\",\"userProfile\":" + PROFILE + ",\"endpointData\":{\"travel\":\"" + u
                + "\",\"session\":\"" + u + "\",\"storage\":\"" + u + "\",\"chat\":\"" + u + "\",\"mirror\":\"" + u
                + "\",\"mirrorCdn\":\"" + u + "\"}}";
    }

    @Test
    public void emailAndPasswordSignInOpensTheAccount() throws Exception {
        server.reply("/Account/v3/TravelSignin", 200, signInReply(server.url()));
        server.reply("/Interface", 200, "{\"code\":\"000000\",\"data\":{\"session\":\"s-1\"}}");

        final ActivityFacadeNew activity = signIn("secret");
        await(() -> "u42".equals(AppConfig.instance.getUserId()));

        assertTrue(server.requests.contains("/Account/v3/HasAccount?userIdentifier=ann%40example.com&method=1"));
        assertEquals("{\"device\":1,\"email\":\"ann@example.com\",\"passwordHash\":\"secret\"}", server.bodies.get("/Account/v3/TravelSignin"));
        assertTrue(SessionManager.hasAccount());
        assertEquals("ann@example.com", SessionManager.getCurrentAccount().getDetails().getEmail());
        // The language lists load, then the main screen opens in place of the sign-in screen.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityManage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() throws Exception {
        server.reply("/Account/v3/TravelSignin", 200, "{\"err\":{\"code\":1,\"message\":\"\"}}");

        signIn("wrong");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.email_or_password_incorrect), shadowOf(dialog).getMessage().toString());
        assertEquals("", AppConfig.instance.getUserId());
    }
}
