/*
 * Wraps a maintenance rule's JSON and turns its code, active flag and start and end times into the
 * state checks the app acts on. isStarted needs the rule to be active, not finished and past its
 * start; isAllowed and isOk are simply the negation of isStarted. Texts such as title and message
 * come either as one string or as an object of texts per language, which getLocalized resolves.
 * The setters return the rule so calls can be chained.
 */
package com.zenvitor.android.common.serialization.models;

import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A maintenance rule as the servers send it. Codes: 1 upgrade, 2 protocol, -10 no internet,
 * -11 no session, 0 maintenance; -1 is no rule, which reads as finished. Its text form is its JSON.
 */
public class MaintenanceRule extends JsonEntry implements IMaintenanceRule {

    /**
     * All three shared rules carry code -1, so each reads as finished and therefore never as
     * started.
     */
    public static final MaintenanceRule NONE = new MaintenanceRule(-1);
    public static final MaintenanceRule EMPTY = new MaintenanceRule(-1);
    public static final MaintenanceRule DEFAULT = new MaintenanceRule(-1);
    public static final MaintenanceRule a = NONE;

    public enum EMaintananceButtonStyleV2 {
        NONE(0),
        OPEN_BROWSER(1),
        OPEN_MARKET(2),
        CLOSE(3);

        private final int value;

        EMaintananceButtonStyleV2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static EMaintananceButtonStyleV2 fromValue(int value) {
            for (EMaintananceButtonStyleV2 style : values()) {
                if (style.value == value)
                    return style;
            }
            // An unknown value falls back to NONE rather than failing; for example, 7 gives NONE.
            return NONE;
        }
    }

    /**
     * Sets only the code; active then reads as false, so such a rule is never started.
     */
    public MaintenanceRule(int code) {
        put("code", code);
    }

    public MaintenanceRule(JSONObject json) {
        super(json);
    }

    public MaintenanceRule(String json) throws JSONException {
        super(json);
    }

    public int getCode() {
        // A missing code reads as 0, which the class comment lists as maintenance.
        return getInt("code", 0);
    }

    public int getRuleCode() {
        return getCode();
    }

    public boolean isActive() {
        return optBoolean("active", false);
    }

    public MaintenanceRule setActive(boolean value) {
        put("active", value);
        return this;
    }

    public String getTitle() {
        return getString("title", "");
    }

    public String getMessage() {
        return getString("message", "");
    }

    public String getUrl() {
        return getString("url", "");
    }

    public String getButtonText() {
        return getString("btntext", "");
    }

    public int getButtonStyle() {
        return getInt("btnstyle", 0);
    }

    public String getRequiredVersion() {
        return getString("reqver", "");
    }

    public MaintenanceRule setRequiredVersion(String value) {
        put("reqver", value);
        return this;
    }

    public boolean hasRequiredVersion() {
        return getRequiredVersion().length() > 0;
    }

    /**
     * Start and end are epoch milliseconds; 0 leaves that side open.
     */
    public boolean isStarted() {
        long start = getLong("start", 0L);
        // With active true, no end and start 0, the rule counts as started at once; with a start
        // one hour ahead it is not started until that time.
        return isActive() && !isFinished() && (start <= 0 || start <= System.currentTimeMillis());
    }

    public boolean isFinished() {
        long end = getLong("end", 0L);
        // && binds before ||, so code -1 finishes the rule whatever its end; otherwise it is
        // finished only when the end is above 0 and already past.
        return getCode() == -1 || end > 0 && end < System.currentTimeMillis();
    }

    public boolean isExpired() {
        return !isActive() || isFinished();
    }

    public boolean isAllowed() {
        return !isStarted();
    }

    public boolean isIgnored() {
        return getCode() == -1;
    }

    public boolean isForceUpdate() {
        return getCode() == 1 && isActive();
    }

    public boolean isAlwaysBlocking() {
        return optBoolean("blocking", false);
    }

    public boolean shouldDisconnect() {
        // Defaults to true when the key is absent, unlike the other flags here.
        return optBoolean("disconnect", true);
    }

    /**
     * No maintenance keeps the app from working.
     */
    public boolean isOk() {
        return isAllowed();
    }

    /**
     * The title in the language, when the server sends it per language ("def" for any other);
     * else the one title.
     */
    public String getHeader(String language) {
        return getLocalized("title", language);
    }

    public String getMessage(String language) {
        return getLocalized("message", language);
    }

    public String getTitle(String language) {
        return getHeader(language);
    }

    public String getButtonText(String language) {
        return getLocalized("btntext", language);
    }

    public String getUrl(String language) {
        return getLocalized("url", language);
    }

    private String getLocalized(String key, String language) {
        JSONObject texts = getJObject(key);
        // When the key does not hold a text object, its value is read as a single string.
        if (texts == null)
            return getString(key, "");
        EntriesText entries = new EntriesText(texts);
        String text = entries.getText(language);
        // Falls back from the language's text to the def text and then to an empty string.
        return text != null ? text : (entries.getDefaultText() != null ? entries.getDefaultText() : "");
    }
}
