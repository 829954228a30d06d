package com.zenvitor.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.widget.EditText;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.HashUtils;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.FacadeIntent;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.android.ui.activities.ActivityFacadeNew;
import com.zenvitor.standin.StandIn;
import com.zenvitor.travel.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Job tests' fixture: the stand-in for the app's servers (stubs/server) in-process on a free
 * loopback port, and the app pointed at it by settings only, as the README's start does: the
 * programmer setting "secure connection" off, and the JVM's HTTP proxy at the stand-in.
 * <p>
 * A signed-in user, usually: {@code String id = session.signUp(email, password, name)}, a new account made through
 * the create screen (the app then keeps its "registration complete" screen pending), and for a complete profile
 * {@code RegistrationFullJobTest.register(R.id.btnFemale)} after it, through FULL1-FULL5 by touch; signed out with
 * {@link #signOut()} (or made and signed out with {@link #signedOut}), it signs in again with
 * {@code session.signIn("ann@example.com", "secret1")} (through the facade's sign-in screens).
 * {@code session.user(...)} (an account the stand-in makes) is left to the one test of an
 * account made before this app version. Both leave the account signed in as the
 * app does ({@code SessionManager.getCurrentAccount()}) with its device session open, and return the user id the
 * stand-in gave. {@link #stop()} signs out again (call it in {@code @After}).
 */
public final class StandInSession {
    public final StandIn standIn;

    private StandInSession(StandIn standIn) {
        this.standIn = standIn;
    }

    /** Starts the stand-in and points the app at it; call before the app loads its address tables. */
    public static StandInSession start() throws Exception {
        StandIn standIn = StandIn.start(0, new File("stubs/server/data"));
        pointAt(standIn.port());
        return new StandInSession(standIn);
    }

    /** Points the app at a stand-in on this port by settings only (the README's start does this for a running one). */
    public static void pointAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        // Secure addresses the code names can't reach the stand-in; the proxy keeps them on this machine too.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        AppConfig.instance.setSecureConnection(false);
    }

    /** The password hash the app sends for this e-mail and password. */
    public static String hash(String email, String password) {
        return HashUtils.hashWithSalt(email, password);
    }

    /** An account the stand-in keeps as if made earlier; sign in to it with {@link #signIn}. */
    public Map<String, Object> user(String email, String password, String name) {
        return standIn.account.addUser(email, hash(email, password), name);
    }

    /** Creates the account through the facade's create screen; returns the user id. */
    public String signUp(String email, String password, String name) throws Exception {
        ActivityFacadeNew facade = openFacade(email);
        await(() -> facade.findViewById(R.id.etxtName) != null);
        ((EditText) facade.findViewById(R.id.etxtName)).setText(name);
        return finish(facade, email, password);
    }

    /** Signs in to an account the stand-in keeps through the facade's password screen; returns the user id. */
    public String signIn(String email, String password) throws Exception {
        ActivityFacadeNew facade = openFacade(email);
        await(() -> facade.findViewById(R.id.etxtPassword) != null);
        return finish(facade, email, password);
    }

    /** Creates the account through the facade's create screen and signs it out again ({@link #signOut()}); returns the user id. */
    public String signedOut(String email, String password, String name) throws Exception {
        String id = signUp(email, password, name);
        signOut();
        return id;
    }

    /**
     * Signs the current account out, its device session closed first: left open, it would poll the next test's stand-in.
     * A SessionTimer holds its send stamp, as a screen's timers do, so that it polls (first after 8 s); it is closed only
     * once its open is done and has set that poll, shown by a poll after its start: closed as the token comes, the poll
     * set after the close finds no session and opens another, which nobody closes.
     */
    public void signOut() throws Exception {
        ProfileContext current = SessionManager.getCurrentAccount();
        SessionTimer timer = polling();
        current.getSessionManager().closeSession();
        timer.stop();
        await(() -> standIn.device.sessionOf(current.getId()) == null);
        SessionManager.logoutAccount(current.getId());
    }

    /** A SessionTimer held for the current account, as a screen's timers do, once its open is done and has set its poll. */
    public SessionTimer polling() throws Exception {
        SessionTimer timer = new SessionTimer(SessionManager.getCurrentAccount());
        timer.start();
        await(this::polled);
        return timer;
    }

    /**
     * Waits for the device session's next poll, so that what the stand-in queues for the device in the next few
     * seconds comes only with the poll after it, 8 s on: a check of what shows until then can't miss it.
     */
    public void afterAPoll() throws Exception {
        int seen = standIn.log.size();
        await(() -> standIn.log.stream().skip(seen).anyMatch(r -> r.contains("/UpdateSession")));
    }

    /** Whether the stand-in's last device session call is a poll (UpdateSession) rather than an open (StartSession). */
    private boolean polled() {
        for (int i = standIn.log.size() - 1; i >= 0; i--)
            if (standIn.log.get(i).contains("/UpdateSession") || standIn.log.get(i).contains("/StartSession"))
                return standIn.log.get(i).contains("/UpdateSession");
        return false;
    }

    /** As at the app's start: the session service bound, no account; then the start and (unless null) e-mail steps. */
    public static ActivityFacadeNew openFacade(String email) throws Exception {
        Application app = bindSessionService();
        ActivityFacadeNew facade = Robolectric.buildActivity(ActivityFacadeNew.class, new FacadeIntent(app).getIntent()).setup().get();
        Touch.tap(facade.findViewById(R.id.btnSignIn));
        await(() -> facade.findViewById(R.id.etxtEnterEmail) != null);
        if (email != null) {
            ((EditText) facade.findViewById(R.id.etxtEnterEmail)).setText(email);
            Touch.tap(facade.findViewById(R.id.btnNext));
        }
        return facade;
    }

    /** Binds the app's session service as the device does (Robolectric connects a bound service only when told), storage granted. */
    public static Application bindSessionService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class),
                Robolectric.setupService(SessionService.class).onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    private String finish(ActivityFacadeNew facade, String email, String password) throws Exception {
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText(password);
        Touch.tap(facade.findViewById(R.id.btnNext));
        await(() -> standIn.account.userByEmail(email) != null);
        final String id = (String) standIn.account.userByEmail(email).get("userID");
        await(() -> SessionManager.getCurrentAccount() != null && id.equals(SessionManager.getCurrentAccount().getId()));
        // The device session, as every signed-in screen's timers start it.
        ProfileContext profile = SessionManager.getCurrentAccount();
        profile.getSessionManager().startSession();
        await(() -> standIn.device.sessionOf(id) != null);
        return id;
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so posted replies are delivered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Closes the signed-in account's device session and signs it out (the app keeps it in static fields
     * across tests), then stops the stand-in. An open device session would go on polling the next test's
     * stand-in, which refuses it and so signs out that test's account: each stand-in numbers from 5001.
     */
    public void stop() {
        ProfileContext current = SessionManager.getCurrentAccount();
        if (current != null) {
            current.getSessionManager().closeSession();
            SessionManager.logoutAccount(current.getId());
        }
        SessionManager.stopSession();
        AppConfig.instance.setUserId("");
        standIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
