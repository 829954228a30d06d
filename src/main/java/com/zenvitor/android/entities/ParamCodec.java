/*
 * Turns string maps into versioned text and back. serializeDefault and serialize pick the instance
 * registered for a generation from 1 to 5 and write the header followed by the joined entries.
 * parse reads the generation from that header to choose its separators, then scans the text
 * character by character. The static block builds the delimiter list and the per-generation
 * instances before defaultCodec is created. escape and unescape are separate helpers that
 * backslash-prefix every listed delimiter.
 */
package com.zenvitor.android.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes string maps as "vGG.SS" (generation and sub-version) followed by
 * key/value entries. Each generation has its own pair of separators; '\' escapes them.
 */
public class ParamCodec {
    private String keyValueSep;
    private String entrySep;
    private char keyValueChar;
    private Character entryChar;
    private char[] keyValueChars;
    private char[] entryChars;
    /**
     * This is not a compile-time constant, so it is set in textual order, ahead of the static
     * block whose constructors compare separators against it.
     */
    private final static Character escapeChar = "\\".charAt(0);
    private static List<String> delimiters;
    private static List<String> escapedDelimiters;
    private final static String escapeString = escapeChar.toString();
    private final static String doubleEscapeString = escapeChar.toString() + escapeChar;
    private static Map<Integer, ParamCodec> defaultParsers;

    static {
        initDelimiters();
        initParsers();
    }

    /**
     * Declared after the static block, so the generation table already exists when this instance
     * is made; it uses the same separators as generation 1.
     */
    public static ParamCodec defaultCodec = new ParamCodec();

    public ParamCodec() {
        this("=", ";");
    }

    public ParamCodec(String keyValueSep, String entrySep) {
        this.keyValueSep = keyValueSep;
        this.entrySep = entrySep;
        this.keyValueChar = keyValueSep.charAt(0);
        this.entryChar = getEntrySep().charAt(0);

        // Rejects a separator whose first character is the escape character, because the parser
        // tests for escape before it tests for separators.
        if (escapeChar.equals(keyValueChar) || escapeChar.equals(entryChar))
            throw new RuntimeException("One of delimeters or both are equal to EscapeChar.");

        keyValueChars = new char[]{keyValueChar};
        entryChars = new char[]{entryChar};
    }

    public String getEntrySep() {
        return entrySep;
    }


    private static void initDelimiters() {
        delimiters = new ArrayList<String>();
        escapedDelimiters = new ArrayList<String>();
        delimiters.add(";");
        escapedDelimiters.add(escapeChar + ";");
        delimiters.add("=");
        escapedDelimiters.add(escapeChar + "=");
        delimiters.add("|");
        escapedDelimiters.add(escapeChar + "|");
        delimiters.add("$");
        escapedDelimiters.add(escapeChar + "$");
        delimiters.add("^");
        escapedDelimiters.add(escapeChar + "^");
        delimiters.add("#");
        escapedDelimiters.add(escapeChar + "#");
        delimiters.add("!");
        escapedDelimiters.add(escapeChar + "!");

        delimiters.add("&");
        escapedDelimiters.add(escapeChar + "&");
        delimiters.add("~");
        escapedDelimiters.add(escapeChar + "~");

        delimiters.add("]");
        escapedDelimiters.add(escapeChar + "]");
    }

    private static void initParsers() {
        defaultParsers = new HashMap<Integer, ParamCodec>();
        // The size of this map, 5, is also the highest generation that parseEntries accepts.
        defaultParsers.put(1, new ParamCodec("=", ";"));
        defaultParsers.put(2, new ParamCodec("^", "|"));
        defaultParsers.put(3, new ParamCodec("#", "!"));
        defaultParsers.put(4, new ParamCodec("&", "$"));
        defaultParsers.put(5, new ParamCodec("~", "]"));
    }

    public static String serializeDefault(int subVersion, Map<String, String> src, int generation) {
        // Only generations 1 to 5 have an instance; any other value throws before anything is
        // serialized.
        if (!defaultParsers.containsKey(generation)) {
            throw new RuntimeException("Default parsers don't have item with generation = " + generation);
        }
        return defaultParsers.get(generation).serializeVersion(subVersion, src, generation);
    }

    public static <T> String serialize(int subVersion, Map<String, T> map, Formatter<T> formatter, int generation) {
        if (!defaultParsers.containsKey(generation)) {
            throw new RuntimeException("Default parsers don't have item with generation = " + generation);
        }
        return defaultParsers.get(generation).serializeFormatted(subVersion, map, formatter, generation);
    }

    public static String escape(String value) {
        String val = value;
        if ((val != null) && !val.isEmpty()) {
            // Backslashes are doubled first, because doubling them afterwards would also double
            // the escapes just inserted before delimiters; for example, a;b becomes a\;b.
            val = val.replace(escapeString, doubleEscapeString);
            for (int i = 0; i < delimiters.size(); ++i) {
                val = val.replace(delimiters.get(i), escapedDelimiters.get(i));
            }
        }
        return val;
    }

    public static String unescape(String value) {
        if ((value != null) && !value.isEmpty()) {
            for (int i = 0; i < delimiters.size(); ++i) {
                value = value.replace(escapedDelimiters.get(i), delimiters.get(i));
            }
            // Reverses escape in the opposite order: escaped delimiters are restored before
            // doubled backslashes collapse.
            value = value.replace(doubleEscapeString, escapeString);
        }
        return value;
    }

    public String serializeEntries(int subVersion, Map<String, String> src) {
        return serializeVersion(subVersion, src, 1);
    }

    private String serializeVersion(int subVersion, Map<String, String> src, int generation) {
        // Generation then sub-version, two digits each: generation 2 with sub-version 1 gives
        // v02.01, which is 6 characters for values 0 to 99, the fixed length the parser skips.
        String prefix = String.format("v%02d.%02d", generation, subVersion);
        String format = "";

        // Generations 1 to 10 write key, separator and value for each entry, joined by the entry
        // character in the map's iteration order; any other generation yields the header alone.
        switch (generation) {
        case 7:
        case 8:
        case 9:
        case 10:
        case 5:
        case 6:
        case 1:
        case 2:
        case 3:
        case 4:
            String[] list = new String[src.size()];
            int iter = 0;
            for (Map.Entry<String, String> m : src.entrySet()) {
                String value = m.getValue();
                list[iter] = TextUtils.join(keyValueSep, new String[]{m.getKey(), value});
                ++iter;
            }
            format = TextUtils.join(entryChar.toString(), list);
            break;
        }
        return prefix + format;
    }

    public <T> String serializeFormatted(int subVersion, Map<String, T> src, Formatter<T> formatter, int generation) {
        String prefix = String.format("v%02d.%02d", generation, subVersion);
        String format = "";

        switch (generation) {
        case 7:
        case 8:
        case 9:
        case 10:
        case 5:
        case 6:
        case 1:
        case 2:
        case 3:
        case 4:
            String[] list = new String[src.size()];
            int iter = 0;
            for (Map.Entry<String, T> m : src.entrySet()) {
                String value = formatter.format(m.getValue());
                list[iter] = TextUtils.join(keyValueSep, new String[]{m.getKey(), value});
                ++iter;
            }
            format = TextUtils.join(entryChar.toString(), list);
            break;
        }
        return prefix + format;
    }

    public interface Formatter<T> {
        public String format(T m);
    }

    private static int parseGeneration(String src) {
        // Reads characters 1 and 2 of the header; a string shorter than 6, or non-numeric digits,
        // gives generation 1.
        int genInt = 1;
        try {
            if (src.length() >= 6) {
                String version = src.substring(1, 3);
                genInt = Integer.parseInt(version);
            }
        } catch (Exception ex) {
        }
        return genInt;
    }

    public int parseSubVersion(String src) {
        // Reads characters 4 and 5, for example 01 in v02.01; it returns -1 when the string is
        // shorter than 6 or those characters are not a number.
        int iSubVersion = -1;
        try {
            if (src.length() >= 6) {
                String subVersion = src.substring(4, 6);
                iSubVersion = Integer.parseInt(subVersion, 10);
            }
        } catch (Exception ex) {
        }
        return iSubVersion;
    }

    public Map<String, String> parse(String src) {
        // If the generation's separators yield no entries but there is text past the header, the
        // scan is retried with this instance's own separators.
        Map<String, String> map = parseEntries(src, false);
        return ((map.size() == 0) && (src.length() > 6))
                ? parseEntries(src, true) : map;
    }

    private Map<String, String> parseEntries(String src, boolean fallback) {
        int generation = parseGeneration(src);
        // Generations above the table size of 5 are rejected; generation 0 or below passes and
        // falls back to this instance's separators.
        if (generation > defaultParsers.size()) {
            throw new IllegalArgumentException(
                    String.format("Parameters Parser  new protocol version (%d) " +
                            " higher than current (%d)", generation, defaultParsers.size()));
        }

        HashMap<String, String> dict = new HashMap<String, String>();
        char[] chars;
        char currentEntry;
        char currentKeyValue;

        if (!defaultParsers.containsKey(generation) || fallback) {
            currentEntry = entryChar;
            currentKeyValue = keyValueChar;
        }
        else {
            currentEntry = defaultParsers.get(generation).entryChar;
            currentKeyValue = defaultParsers.get(generation).keyValueChar;
        }

        boolean isEscaped = false;
        if (src.length() > 6) {
            String key = "";
            int entryIndex = 0;
            // Scanning starts after the 6-character header; startIndex marks where the pending
            // value begins and valueIndex where the text after the last key separator begins.
            int startIndex = 6;
            int valueIndex = 6;

            try {
                chars = src.toCharArray();
                for (int iter = 6; iter < chars.length; iter++) {
                    char m = chars[iter];

                    // an escape char makes the following char literal
                    if (m == escapeChar) {
                        // A lone backslash is skipped; a second one clears the mark and falls
                        // through to the else branch as ordinary text. Backslashes remain in the
                        // extracted keys and values.
                        if (!isEscaped) {
                            isEscaped = true;
                            continue;
                        }
                        isEscaped = false;
                    }

                    // An unescaped entry separator stores the text since the last key separator
                    // under the current key; an entry with no key separator is stored under the
                    // previous key.
                    if ((m == currentEntry) && !isEscaped) {
                        String value = new String(chars, startIndex, iter - startIndex);
                        startIndex = iter + 1;
                        valueIndex = startIndex;
                        dict.put(key, value);
                        entryIndex = 0;
                    } else if ((m == currentKeyValue) && !isEscaped) {
                        ++entryIndex;
                        // Only the first key separator in an entry sets the key, and later ones
                        // just move the value start, so in a=b=c; the key is a and the value is c.
                        if (entryIndex == 1) {
                            key = new String(chars, valueIndex, iter - valueIndex);
                        }
                        valueIndex = iter + 1;
                        startIndex = valueIndex;
                    } else {
                        isEscaped = false;
                    }
                }

                // The last entry has no trailing separator, so it is added here unless its key is
                // empty or already stored; for example, v01.01a=1;b=2 yields a mapped to 1 and b
                // mapped to 2.
                if (key.length() > 0 && !dict.containsKey(key))
                    dict.put(key, new String(chars, valueIndex, chars.length - valueIndex));
            }
            catch (Exception ex) {
                // Any failure during the scan surfaces as a RuntimeException with no message or
                // cause.
                throw new RuntimeException();
            }
        }
        return dict;
    }
}
