package com.zenvitor.android.servers.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.session.AccountInfo;
import com.zenvitor.android.servers.web.SessionService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat as the app runs it: a logged-in profile builds its ChatEnvironment and ChatSyncService, which
 * talk to a loopback relay standing in for the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private HttpServer relay;
    private String base;
    private final Deque<String> pollReplies = new ArrayDeque<>();
    private final List<String> polls = new ArrayList<>();
    private ProfileContext profile;

    @Before
    public void setUp() throws Exception {
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String sent = new String(readAll(exchange.getRequestBody()), "utf-8");
            String reply = "{}";
            if (query.contains("method=startstream"))
                reply = "{\"data\":{\"ct\":\"tok1\"}}";
            else if (query.contains("method=updatestream")) {
                synchronized (polls) {
                    polls.add(sent);
                }
                String next = pollReplies.poll();
                reply = next != null ? next : "{\"data\":{}}";
            }
            System.out.println("RELAY " + exchange.getRequestURI() + " " + sent);
            byte[] bytes = reply.getBytes("utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        relay.start();
        base = "http://127.0.0.1:" + relay.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class), service.onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();

        String login = "{\"userProfile\":{\"publicBase\":{\"userID\":\"7\",\"nickname\":\"ann\"},\"privateBase\":{\"state\":1}},"
                + "\"authorization\":\"auth1\",\"endpointData\":{\"session\":\"" + base + "\",\"travel\":\"" + base
                + "\",\"chat\":\"" + base + "\",\"mirror\":\"" + base + "\",\"storage\":\"" + base + "\",\"storageCdn\":\"" + base
                + "\",\"storageDirect\":\"" + base + "\",\"files\":\"" + base + "\",\"ping\":\"" + base + "\",\"id\":0}}";
        AccountInfo info = SessionManager.getService().getSession().loadAccountInfo(
                () -> LoginResponse2.create(200, null, login.getBytes("utf-8")));
        profile = SessionManager.getCurrentAccount();
    }

    @After
    public void tearDown() {
        relay.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void start() {
        assertNotNull(profile);
        assertNotNull(profile.getChatClient());
    }
}
