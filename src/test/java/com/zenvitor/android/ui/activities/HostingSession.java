package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.web.SessionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Test fixture for the hosting jobs: the app's interface server on loopback and a user logged in
 * through the session service, whose endpoint data points the app at that server.
 */
class HostingSession {
    final HttpServer server;
    /** Form fields of every request the server got, in order. */
    final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
    /** Reply body per "action" form field; "{}" for any other. */
    final Map<String, String> replies = Collections.synchronizedMap(new HashMap<String, String>());

    HostingSession(String userId) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null)
                form.putAll(parseForm(query));
            requests.add(form);
            String reply = replies.get(form.get("action"));
            byte[] out = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        login(userId);
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void login(String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class),
                service.onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();
        assertNotNull(SessionManager.getService());
        final String body = "{\"authorization\":\"tok-" + userId + "\","
                + "\"endpointData\":{\"travel\":\"" + baseUrl() + "\",\"session\":\"" + baseUrl() + "\"},"
                + "\"userProfile\":{\"publicBase\":{\"userID\":\"" + userId + "\",\"nickname\":\"Nick" + userId + "\"},"
                + "\"privateBase\":{\"state\":1}}}";
        SessionManager.getService().getSession().loadAccountInfo(
                () -> LoginResponse2.create(200, new HashMap<String, List<String>>(), body.getBytes(StandardCharsets.UTF_8)));
        assertNotNull(SessionManager.getApi());
    }

    /** Waits for a request with this action, running the main looper meanwhile. */
    Map<String, String> await(String action) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            for (Map<String, String> r : requests)
                if (action.equals(r.get("action")))
                    return r;
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper until the posted replies have been delivered. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    List<Map<String, String>> all(String action) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : requests)
            if (action.equals(r.get("action")))
                out.add(r);
        return out;
    }

    void stop() {
        server.stop(0);
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws java.io.UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty())
            return out;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                out.put(URLDecoder.decode(pair, "UTF-8"), "");
            else
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }
}
