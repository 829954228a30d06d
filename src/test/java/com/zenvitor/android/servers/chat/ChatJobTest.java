package com.zenvitor.android.servers.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat jobs as the app runs them: a signed-in profile opens its chat stream against a loopback relay
 * standing in for the chat server (startstream opens the stream, updatestream carries the polls).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private static final String NEW_CHAT = "{\"icid\":\"room1\",\"tp\":0,\"u\":\"8\",\"us\":[\"7\",\"8\"],\"lvi\":0,\"delto\":0,"
            + "\"tp2\":\"\",\"v\":\"1\",\"dt\":\"2024-05-01 10:00:00.000\",\"cguid\":\"g1\","
            + "\"m\":[{\"tid\":11,\"tp\":1,\"id\":30,\"msg_number\":1,\"msg\":\"hello there\",\"uid\":\"8\","
            + "\"tp2\":0,\"tp3\":0,\"data\":\"\",\"guid\":\"m1\",\"time\":\"2024-05-01 10:00:00.000\"}]}";

    private HttpServer relay;
    private ProxySelector savedSelector;
    /** Bodies of the updatestream polls the relay got. */
    private final List<String> polls = new CopyOnWriteArrayList<>();
    /** A chat record the relay hands out once, in its next stream reply. */
    private volatile String news;

    @Before
    public void setUp() throws Exception {
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String sent = read(exchange.getRequestBody());
            String reply = "{}";
            if (exchange.getRequestURI().getPath().endsWith("/TravelUsersGet"))
                reply = "{\"users\":[{\"publicBase\":{\"userID\":\"8\",\"nickname\":\"bob\"}}]}";
            else if (query.contains("method=startstream") || query.contains("method=updatestream")) {
                if (query.contains("method=updatestream"))
                    polls.add(sent);
                String chat;
                synchronized (this) {
                    chat = news;
                    news = null;
                }
                reply = "{\"data\":{\"ct\":\"tok1\"" + (chat == null ? "" : ",\"crs\":[" + chat + "]") + "}}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        relay.start();
        String base = "http://127.0.0.1:" + relay.getAddress().getPort();

        // Any host but the relay goes to a closed loopback port.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        savedSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY) : Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        // The endpoint the sign-in screen would have picked: the relay.
        ServerInfo server = new ServerInfo();
        server.setEndpoint(new Endpoint("Asia", base, 0));
        SessionManager.setSessionInfo(server);

        Application app = RuntimeEnvironment.getApplication();
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class), service.onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();
        String login = "{\"userProfile\":{\"publicBase\":{\"userID\":\"7\",\"nickname\":\"ann\"},\"privateBase\":{\"state\":1}},"
                + "\"authorization\":\"auth1\",\"endpointData\":{\"session\":\"" + base + "\",\"travel\":\"" + base
                + "\",\"chat\":\"" + base + "\"}}";
        SessionManager.getService().getSession().loadAccountInfo(
                () -> LoginResponse2.create(200, null, login.getBytes(StandardCharsets.UTF_8)));
        assertNotNull(SessionManager.getCurrentAccount());
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(savedSelector);
        relay.stop(0);
    }

    @Test
    public void newChatFromServerIsStoredAndListed() throws Exception {
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        news = NEW_CHAT;
        waitFor(() -> news == null);
        waitFor(() -> query("SELECT text FROM TMessage").contains("hello there"));
        waitFor(() -> texts(nav.getWindow().getDecorView()).contains("hello there"));
    }

    @Test
    public void messageTypedInChatRoomIsStoredAndSent() throws Exception {
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        news = NEW_CHAT;
        waitFor(() -> find(nav.getWindow().getDecorView(), "hello there") != null);
        View row = find(nav.getWindow().getDecorView(), "hello there");
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        Intent open = shadowOf(nav).getNextStartedActivity();
        Activity room = Robolectric.buildActivity(ActivityChatRoom.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        View root = room.getWindow().getDecorView();
        EditText input = first(root, EditText.class);
        input.setText("see you");
        ShadowLooper.idleMainLooper();
        View send = root.findViewById(com.zenvitor.travel.android.R.id.btnSend);
        send.performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> query("SELECT text FROM TMessage").contains("see you"));
        waitFor(() -> polls.stream().anyMatch(body -> body.contains("see you")));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown())
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** First column of a query on the signed-in profile's local.db (connection -2), through the app's own connection. */
    private static List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SessionManager.getCurrentAccount().getAudioClient().getConnection(-2).openDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext())
                rows.add(c.getString(0));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
