package com.zenvitor.android.module.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.intents.NavigationMomentsIntent;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.android.ui.activities.ActivityMomentsCreate;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.travel.android.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Moments as the app runs them: a user signed in through the session service, whose endpoint data
 * points every server at a loopback server that answers the moments methods.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MomentsJobBase {
    protected static final String FEED = "{\"data\":{\"posts\":{\"hm\":0,\"items\":["
            + "{\"id\":\"101\",\"uid\":\"8\",\"crdate\":\"2024-05-01 10:00:00.000\",\"data\":{\"txt\":\"Sunrise at the harbour\"}},"
            + "{\"id\":\"102\",\"uid\":\"9\",\"crdate\":\"2024-05-02 10:00:00.000\",\"data\":{\"txt\":\"Night market\"},"
            + "\"dynamic\":{\"likes\":{\"1\":2}}}]}}}";
    protected HttpServer server;
    /** "method body" of each moments request, in order. */
    protected final List<String> momentRequests = new CopyOnWriteArrayList<>();
    /** Path of every request, in order. */
    protected final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String sent = readAll(exchange.getRequestBody());
            paths.add(exchange.getRequestURI().getPath());
            String reply = "{}";
            String method = query.replaceAll(".*method=([a-z]+).*", "$1");
            if (exchange.getRequestURI().getPath().endsWith("/UsersProxyGet")) {
                // The authors, as live accounts.
                reply = "{\"proxies\":[{\"userID\":\"8\",\"firstName\":\"Bob\",\"privileges\":1},"
                        + "{\"userID\":\"9\",\"firstName\":\"Cat\",\"privileges\":1}]}";
            } else if (method.equals("startstream"))
                reply = "{\"data\":{\"ct\":\"tok1\"}}";
            else if (method.equals("updatestream"))
                reply = "{\"data\":{}}";
            else if (exchange.getRequestURI().getPath().endsWith("moments.php")) {
                momentRequests.add(method + " " + sent);
                if (method.equals("getpost"))
                    reply = FEED;
            }
            byte[] bytes = reply.getBytes("utf-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The central endpoint the sign-in screen would have picked: the loopback server.
        ServerInfo central = new ServerInfo();
        central.setEndpoint(new Endpoint("Asia", base, 0));
        SessionManager.setSessionInfo(central);

        Application app = RuntimeEnvironment.getApplication();
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class), service.onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();
        String login = "{\"userProfile\":{\"publicBase\":{\"userID\":\"7\",\"nickname\":\"ann\"},\"privateBase\":{\"state\":1}},"
                + "\"authorization\":\"auth1\",\"endpointData\":{\"session\":\"" + base + "\",\"travel\":\"" + base
                + "\",\"chat\":\"" + base + "\",\"mirror\":\"" + base + "\",\"storage\":\"" + base + "\",\"storageCdn\":\"" + base
                + "\",\"storageDirect\":\"" + base + "\",\"files\":\"" + base + "\",\"ping\":\"" + base + "\",\"id\":0}}";
        SessionManager.getService().getSession().loadAccountInfo(() -> LoginResponse2.create(200, null, login.getBytes("utf-8")));
        assertNotNull(SessionManager.getCurrentAccount());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    protected static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toString("utf-8");
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    protected List<String> requests(String method) {
        List<String> out = new ArrayList<>();
        for (String r : momentRequests)
            if (r.startsWith(method + " "))
                out.add(r.substring(method.length() + 1));
        return out;
    }

    /** The chat layer announces that its session is up (flag 16, state 1). */
    protected static void chatSessionUp() {
        Bundle state = new Bundle();
        state.putInt("What", 16);
        state.putInt("State", 1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("ChatStateChanged").putExtras(state));
    }

    /** The feed list of the page on screen. */
    protected static RecyclerView shownList(View v) {
        if (v instanceof RecyclerView && v.getId() == R.id.list && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()))
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Text of the card's view with the given id at a list position, scrolling it into view. */
    protected static String cardText(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(id);
        return text == null ? null : String.valueOf(text.getText());
    }

    protected Activity openFeed() throws Exception {
        Intent open = new NavigationMomentsIntent(RuntimeEnvironment.getApplication()).getIntent();
        Activity moments = Robolectric.buildActivity(ActivityNavigationMoments.class, open).setup().get();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // No chat session yet: the feed loads wait in the moments manager.
        assertTrue(momentRequests.toString(), requests("getpost").isEmpty());
        chatSessionUp();
        waitFor(() -> {
            RecyclerView list = shownList(moments.getWindow().getDecorView());
            return list != null && "Night market".equals(cardText(list, 0, R.id.txtPost));
        });
        return moments;
    }
}
