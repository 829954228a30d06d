package com.zenvitor.android.entities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.controller.NullAccessController;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.rest.request.DeviceRegistrationRequest;
import com.zenvitor.android.servers.central.CentralListener;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.ui.activities.ActivityProfileMe;
import com.zenvitor.android.ui.activities.ActivitySplash;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The user's profile against a loopback server: view another user's profile, edit one's own, sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    static final String ME = "1001";
    static final String OTHER = "2002";

    HttpServer server;
    ProxySelector savedSelector;
    String base;
    final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            String all = URLDecoder.decode((query == null ? "" : query) + "&" + body, "UTF-8");
            requests.add(path + " " + all);
            String reply = "{}";
            if (path.endsWith("/Account/v3/TravelSignin"))
                reply = "{\"authorization\":\"tok\",\"endpointData\":{\"travel\":\"" + base + "\",\"mirror\":\"" + base
                        + "\",\"mirrorCdn\":\"" + base + "\"},"
                        + "\"userProfile\":" + profileJson(ME, "Mira", "") + "}";
            else if (path.endsWith("/Account/v3/TravelCommit"))
                reply = "{\"userProfile\":" + profileJson(ME, "Mira", "Sailing, from the server") + "}";
            else if (path.endsWith("/v1/iis/Interests"))
                reply = "[{\"code\":\"7\",\"text\":\"Sailing\",\"state\":1}]";
            else if (all.contains("action=GetSession"))
                reply = "{\"code\":\"000000\",\"data\":{\"session\":\"s1\"}}";
            else if (all.contains("action=UserInfoProfileReviewList"))
                reply = "{\"check\":\"1\",\"list\":[{\"id\":\"" + OTHER + "\",\"first_name\":\"Lena\","
                        + "\"province\":\"Norte\",\"city\":\"Porto\",\"job\":\"Pilot\",\"education\":\"Lisbon Uni\","
                        + "\"about\":\"Flies north\",\"interests_array\":[]}]}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Any other host the app tries goes to a closed loopback port: no request leaves the machine.
        savedSelector = ProxySelector.getDefault();
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY : nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException ioe) {
            }
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        ProxySelector.setDefault(savedSelector);
        server.stop(0);
    }

    static String profileJson(String id, String firstName, String about) {
        return "{\"publicBase\":{\"userID\":\"" + id + "\",\"nickname\":\"n" + id + "\",\"firstName\":\"" + firstName
                + "\",\"about\":\"" + about + "\"},\"privateBase\":{\"state\":1,\"email\":\"m@example.com\"}}";
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Signs in as the app's login screen does: the account server is the loopback one. */
    AccountInfo signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerInfo info = new ServerInfo();
        info.setEndpoint(new Endpoint("Local", base, 0));
        SessionManager.setSessionInfo(info);
        // As the system does on a device, binding reaches the app's SessionService.
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionService.class), service.onBind(new Intent()));
        SessionManager.startSessionService(app);
        await(() -> SessionManager.getService() != null);
        final AtomicReference<AccountInfo> result = new AtomicReference<>();
        SessionManager.fetchAccountInfo(new DeviceRegistrationRequest(new NullAccessController())
                .setEmail("m@example.com").setPasswordHash("h"), new CentralListener() {
            @Override
            public void onAccountLoaded(AccountInfo accountInfo) {
                result.set(accountInfo);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void otherUsersProfileIsLoadedFromTheServerAndShown() throws Exception {
        AccountInfo account = signIn();
        assertTrue(String.valueOf(account.getError()), account.getSuccess());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfileFromAvartar.class)
                .putExtra("user_id", OTHER)
                .putExtra("User", profileJson(OTHER, "Lena", ""));
        ActivityController<ActivityProfileFromAvartar> controller =
                Robolectric.buildActivity(ActivityProfileFromAvartar.class, intent).setup();
        ActivityProfileFromAvartar activity = controller.get();
        TextView memberId = activity.findViewById(R.id.tv_member_id);
        await(() -> OTHER.equals(memberId.getText().toString()));

        String sent = requests.stream().filter(r -> r.contains("action=UserInfoProfileReviewList")).findFirst().orElse(null);
        assertNotNull(sent);
        assertTrue(sent.contains("TravelHostUserId=" + OTHER));
        assertEquals("Lena", ((TextView) activity.findViewById(R.id.tv_name_profileright)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_city_profileright)).getText().toString().contains("Porto"));
    }

    @Test
    public void editingOwnProfileSendsTheChangeAndKeepsTheServersAnswer() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfileMe.class)
                .putExtra("Tag", ActivityNavigationSettings.class.getSimpleName())
                .putExtra("User", SessionManager.getCurrentAccount().getDetails().toString());
        ActivityProfileMe activity = Robolectric.buildActivity(ActivityProfileMe.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.iv_more_detail_other).performClick();
        ShadowLooper.idleMainLooper();

        EditText about = (EditText) ((ViewGroup) activity.findViewById(R.id.viewAbout).findViewById(R.id.pnlValue)).getChildAt(0);
        about.setText("Sailing");
        activity.findViewById(R.id.iv_save).performClick();
        await(() -> requests.stream().anyMatch(r -> r.startsWith("/Account/v3/TravelCommit")));
        await(() -> "Sailing, from the server".equals(storedAbout()));

        String sent = requests.stream().filter(r -> r.startsWith("/Account/v3/TravelCommit")).findFirst().get();
        assertTrue(sent, sent.contains("Sailing"));
    }

    /** The profile as the app restores it from its own storage. */
    static String storedAbout() {
        Profile stored = new ProfileContextImpl(ME, ProfileUtils.createSessionConfig(ME)).loadCurrentTravel();
        return stored == null ? null : stored.getAbout();
    }

    @Test
    public void signingOutDropsTheAccountAndRestartsTheSplashScreen() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ActivityNavigationSettings.class)
                .putExtra("currentTab", ActivityNavigationSettings.SettingsPage.NEW_SETTINGS.getValue());
        ActivityNavigationSettings activity = Robolectric.buildActivity(ActivityNavigationSettings.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) // only the starts after signing out count
            ;

        activity.findViewById(R.id.viewLogout).findViewById(R.id.txtButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
