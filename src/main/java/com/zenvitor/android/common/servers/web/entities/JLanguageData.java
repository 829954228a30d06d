/*
 * Exposes a language's feature switches, read from the JSON integers "Enabled", "EnabledSpeak",
 * "EnabledTrnsltn", "EnabledPB" and "EnabledLL". Each switch is read on first use and cached in a
 * Boolean, where null means "not read yet". The remaining methods forward to these switches under
 * other names.
 */
package com.zenvitor.android.common.servers.web.entities;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class JLanguageData extends JsonEntry {
    public JLanguageData(JSONObject value) {
        super(value);
    }

    public JLanguageData(String value) throws JSONException {
        super(value);
    }

    public JLanguageData() {
        super();
    }

    private Boolean enabledSpeak;
    /**
     * Returns the boxed Boolean, while isEnabled and the other two unbox to boolean.
     */
    public Boolean isSpeakEnabled(){
        if (enabledSpeak == null)
            enabledSpeak = optInt("EnabledSpeak", 1) == 1;
        return enabledSpeak;
    }

    private Boolean enabledTranslation;
    public Boolean isTranslationEnabled(){
        if (enabledTranslation == null)
            enabledTranslation = optInt("EnabledTrnsltn", 1) == 1;
        return enabledTranslation;
    }

    private Boolean enabled;
    public boolean isEnabled(){
        if (enabled == null)
            enabled = optInt("Enabled", 1) == 1;
        return enabled;
    }

    private Boolean enabledPhrasebook;
    public boolean isPhrasebookEnabled(){
        if (enabledPhrasebook == null)
            enabledPhrasebook = optInt("EnabledPB", 1) == 1;
        return enabledPhrasebook;
    }

    private Boolean enabledLanguageLessons;
    public boolean isLanguageLessonsEnabled(){
        if (enabledLanguageLessons == null)
            enabledLanguageLessons = optInt("EnabledLL", 1) == 1;
        return enabledLanguageLessons;
    }

    /**
     * isAvailable, isActive, isVisible and isSupported all forward to isEnabled, so they always
     * agree.
     */
    public boolean isAvailable() {
        return isEnabled();
    }

    public boolean isActive() {
        return isEnabled();
    }

    public boolean isVisible() {
        return isEnabled();
    }

    public boolean isTranslated() {
        return isTranslationEnabled();
    }

    public boolean isTranslateSupported() {
        return isTranslationEnabled();
    }

    public boolean isSpoken() {
        return isSpeakEnabled();
    }

    public boolean isTranslationAvailable() {
        return isTranslationEnabled();
    }

    public boolean isPhrasebookAvailable() {
        return isPhrasebookEnabled();
    }

    public boolean isSupported() {
        return isEnabled();
    }
}
