package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.standin.Json;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The travel jobs' users: the app's own, and the other side of a bill, who talks to the stand-in as his own app would. */
final class TravelUsers {
    private TravelUsers() {
    }

    /** DEV ONLY until core's sign-in: signs the app in as this user. */
    static void signIn(StandInSession session, String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class), service.onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();
        String url = session.standIn.url();
        final String body = "{\"authorization\":\"tok-" + userId + "\","
                + "\"endpointData\":{\"travel\":\"" + url + "\",\"session\":\"" + url + "\"},"
                + "\"userProfile\":{\"publicBase\":{\"userID\":\"" + userId + "\",\"nickname\":\"Nick" + userId + "\"},"
                + "\"privateBase\":{\"state\":1}}}";
        SessionManager.getService().getSession().loadAccountInfo(
                () -> LoginResponse2.create(200, new HashMap<String, List<String>>(), body.getBytes(StandardCharsets.UTF_8)));
        assertNotNull(SessionManager.getApi());
    }

    /** Sends one travel interface action as the given user; returns the reply. */
    static Map<String, Object> post(StandInSession session, String userId, String action, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("action=" + action + "&UserId=" + userId);
        for (int i = 0; i + 1 < fields.length; i += 2)
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) new URL(session.standIn.url() + "/Interface").openConnection(java.net.Proxy.NO_PROXY);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(reply);
        }
        return Json.object(reply.toString("UTF-8"));
    }

    /** The id the reply's first list row holds under this field. */
    @SuppressWarnings("unchecked")
    static String first(Map<String, Object> reply, String field) {
        return String.valueOf(((Map<String, Object>) ((List<Object>) reply.get("list")).get(0)).get(field));
    }
}
