/*
 * Wraps a language JSON object, or a name, code and icon given directly, and reads each field
 * lazily, caching it on first access. Missing fields become empty strings, zero, empty maps or
 * empty objects, never null. getIcon takes nested iconData on the China endpoint and otherwise the
 * top-level icon keys; pickLocalized prefers the 2x key on China devices. getIconUrl and
 * getIconUrl2x return the raw fields with no such choice. Translations are collected into a map
 * keyed by locale.
 */
package com.zenvitor.android.servers.web.geo;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.rest.IRequestParameter;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.servers.web.entities.JLanguageData;
import com.zenvitor.android.common.servers.web.entities.JLanguageTranslation;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageEntry extends JsonEntry implements IRequestParameter {

    public LanguageEntry() {
    }

    /**
     * The preset fields are non-null, so their getters skip the JSON. A null icon still falls back
     * to the JSON lookup in getIcon.
     */
    public LanguageEntry(String name, String shortName, String icon) {
        super();
        this.name = name;
        this.shortName = shortName;
        this.icon = icon;
    }

    public LanguageEntry(JSONObject item) {
        super(item);
    }

    public String getShortName() {
        // An absent field is cached as "", so the null check reads the JSON only once.
        if (shortName == null)
            shortName = getString("shortName", "");

        return shortName;
    }

    /**
     * The language code, which is the short name (e.g. "en").
     */
    public String getCode() {
        return getShortName();
    }

    public String getName() {
        if (name == null)
            name = getString("name", "");

        return name;
    }

    /**
     * For example, on the China endpoint with iconData lacking both China keys, the empty result
     * falls through to iconUrl or iconUrl2x at the top level.
     */
    public String getIcon() {
        if (icon == null) {
            boolean isChina = false;
            try {
                // Any exception, such as when no account is available, counts as not being on the
                // China endpoint.
                isChina = SessionManager.getAccountInfo().getEndpoint().isLocation1();
            } catch (Exception ignored) {
            }
            // iconData is JSON text inside a string field. Text that fails to parse leaves icon
            // null, and the fallback below still applies.
            if (isChina) {
                String iconData = getString("iconData");
                if (iconData != null) {
                    try {
                        icon = pickLocalized("iconChina", "iconChina2x", new JSONObject(iconData));
                    } catch (JSONException e) {
                    }
                }
            }
            if (StringHelper.isEmpty(icon))
                icon = pickLocalized("iconUrl", "iconUrl2x", toJObject());
        }

        return icon;
    }

    /**
     * Reads the single key directly, with no China or device preference, unlike getIcon.
     */
    public String getIconUrl() {
        if (iconUrl == null)
            iconUrl = getString("iconUrl", "");

        return iconUrl;
    }

    public String getIconUrl2x() {
        if (iconUrl2x == null)
            iconUrl2x = getString("iconUrl2x", "");

        return iconUrl2x;
    }

    /**
     * For example, on a non-China device with only "iconUrl2x" present, "iconUrl" misses and the
     * 2x value is returned. If neither key exists, "" is returned.
     */
    private static String pickLocalized(String keyNormal, String keyRetina, JSONObject json) {
        boolean isChina = My.Device.isChinaDevice();
        String keyThis = isChina ? keyRetina : keyNormal;
        String keyAlt = isChina ? keyNormal : keyRetina;
        String value = json.optString(keyThis, null);
        if (value == null)
            value = json.optString(keyAlt, "");
        return value;
    }

    public int getSortKey() {
        // -1 marks "not read yet". A negative value stored in the JSON is re-read on each call.
        if (sortKey < 0)
            sortKey = getInt("sortKey", 0);

        return sortKey;
    }

    /**
     * The map is built once and the same instance is returned, so changes a caller makes persist.
     * A later entry with the same locale replaces an earlier one, and entries with an empty locale
     * are dropped.
     */
    public Map<String, JLanguageTranslation> getTranslations() {
        if (translations == null) {
            translations = new HashMap<>();
            JSONArray languageTranslations = getJsonArray("languageTranslations");
            if (languageTranslations != null) {
                for (int index = 0; index < languageTranslations.length(); index++) {
                    try {
                        JLanguageTranslation translation = new JLanguageTranslation(languageTranslations.getJSONObject(index));
                        if (!TextUtils.isEmpty(translation.getLocale()))
                            translations.put(translation.getLocale(), translation);
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                }
            }
        }

        return translations;
    }

    /**
     * The "data" field holds JSON text. Text that fails to parse yields an empty JLanguageData.
     */
    public JLanguageData getData() {
        if (data == null)
            try {
                data = new JLanguageData(getString("data", ""));
            } catch (JSONException e) {
                data = new JLanguageData(new JSONObject());
            }
        return data;
    }


    private String shortName;
    private String name;
    private String icon;
    private JLanguageData data;
    private String iconUrl;
    private String iconUrl2x;
    private int sortKey = -1;
    private Map<String, JLanguageTranslation> translations;
}
