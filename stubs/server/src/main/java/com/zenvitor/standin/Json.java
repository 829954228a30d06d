/*
 * Reads JSON text into LinkedHashMap, ArrayList, Long, Double, Boolean and null, and writes such
 * values back, with a whole finite Double written without a fraction (3.0 as 3).
 */
package com.zenvitor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part: the smallest JSON reader and writer the stand-in server needs. Objects read as
 * LinkedHashMap, arrays as ArrayList, numbers as Long or Double.
 */
public final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        Json json = new Json(text);
        Object value = json.value();
        json.space();
        if (json.pos != text.length())
            throw new IllegalArgumentException("trailing text at " + json.pos);
        return value;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> object(String text) {
        Object value = parse(text);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    public static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    /** A map from alternating keys and values, in order. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            out.put((String) pairs[i], pairs[i + 1]);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (!first)
                    out.append(',');
                first = false;
                quote(out, e.getKey());
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof Iterable) {
            out.append('[');
            boolean first = true;
            for (Object item : (Iterable<Object>) value) {
                if (!first)
                    out.append(',');
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            Object v = value;
            if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !Double.isInfinite((Double) value))
                v = ((Double) value).longValue();
            out.append(v);
        } else {
            quote(out, value.toString());
        }
    }

    private static void quote(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20)
                        out.append(String.format("\\u%04x", (int) c));
                    else
                        out.append(c);
            }
        }
        out.append('"');
    }

    private void space() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private Object value() {
        space();
        if (pos >= text.length())
            throw new IllegalArgumentException("unexpected end");
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            space();
            if (text.charAt(pos) == '}') {
                pos++;
                return out;
            }
            while (true) {
                space();
                String key = string();
                space();
                expect(':');
                out.put(key, value());
                space();
                // Any character other than the closing brace is taken as the separator between
                // members, so a missing comma is no error here, unlike standard JSON, which
                // demands a comma.
                if (text.charAt(pos++) == '}')
                    return out;
            }
        }
        if (c == '[') {
            pos++;
            List<Object> out = new ArrayList<Object>();
            space();
            if (text.charAt(pos) == ']') {
                pos++;
                return out;
            }
            while (true) {
                out.add(value());
                space();
                // As with objects, any character but the closing bracket is taken as the
                // separator, where standard JSON requires a comma.
                if (text.charAt(pos++) == ']')
                    return out;
            }
        }
        if (c == '"')
            return string();
        if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int start = pos;
        // A leading plus is accepted here ("+5" reads as 5), which standard JSON does not allow.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
            pos++;
        String number = text.substring(start, pos);
        if (number.isEmpty())
            throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        if (number.contains(".") || number.contains("e") || number.contains("E"))
            return Double.valueOf(number);
        return Long.valueOf(number);
    }

    private void expect(char c) {
        if (text.charAt(pos++) != c)
            throw new IllegalArgumentException("expected '" + c + "' at " + (pos - 1));
    }

    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        while (true) {
            char c = text.charAt(pos++);
            if (c == '"')
                return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = text.charAt(pos++);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default: out.append(e);
            }
        }
    }
}
