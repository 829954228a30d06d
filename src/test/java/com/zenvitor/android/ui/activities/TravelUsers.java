package com.zenvitor.android.ui.activities;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.standin.Json;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The travel jobs' users, made in the app: its own, and the other side of a bill, who talks to the stand-in as his own app would. */
final class TravelUsers {
    private TravelUsers() {
    }

    /** Signs the app up to a new account made through its create screen; returns its user id. */
    static String signIn(StandInSession session, String name) throws Exception {
        return session.signUp(name.toLowerCase() + "@example.org", "secret1", name);
    }

    /** Another user made in the app: the signed-in user signs out, he signs up and out, and she signs in again; returns his id. */
    static String other(StandInSession session, String name) throws Exception {
        String email = (String) session.standIn.account.userById(SessionManager.getCurrentAccount().getId()).get("email");
        session.signOut();
        String id = signIn(session, name);
        session.signOut();
        session.signIn(email, "secret1");
        return id;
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
