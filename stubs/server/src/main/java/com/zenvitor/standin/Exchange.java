package com.zenvitor.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part: one request as the stand-in server read it, and the reply an area fills in.
 * Parameters merge the query string and, for form posts, the form fields; a JSON body is read
 * into {@link #json}.
 */
public final class Exchange {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** The body read as a JSON object, or an empty map when it is not one. */
    public final Map<String, Object> json;

    public int status = 200;
    public String contentType = "application/json; charset=utf-8";
    public final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
    public byte[] reply = new byte[0];

    Exchange(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.body = body;
        params.putAll(form(query));
        String type = header("Content-Type");
        String text = text();
        if (type != null && type.contains("x-www-form-urlencoded"))
            params.putAll(form(text));
        Map<String, Object> parsed;
        try {
            parsed = text.trim().startsWith("{") ? Json.object(text) : new LinkedHashMap<String, Object>();
        } catch (RuntimeException e) {
            parsed = new LinkedHashMap<String, Object>();
        }
        json = parsed;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet())
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty())
                return e.getValue().get(0);
        return null;
    }

    /** A parameter, or a field of the JSON body, as text; null when absent. */
    public String param(String name) {
        if (params.containsKey(name))
            return params.get(name);
        Object value = json.get(name);
        return value == null ? null : value instanceof String ? (String) value : Json.write(value);
    }

    public void json(Object value) {
        text(Json.write(value));
    }

    public void text(String value) {
        reply = value.getBytes(StandardCharsets.UTF_8);
    }

    public void fail(int status, Object value) {
        this.status = status;
        json(value);
    }

    public static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty())
            return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                if (eq < 0)
                    out.put(URLDecoder.decode(pair, "UTF-8"), "");
                else
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                out.put(pair, "");
            }
        }
        return out;
    }

}
