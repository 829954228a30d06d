/*
 * Enumerates privacy options, each carrying a lowercase string that getValue, getKey, getName and
 * toString all return.
 */
package com.zenvitor.android.data;

public enum PrivacyOption {
    NONE("none"),
    LANGUAGE("language"),
    LAST_SEEN_GROUP("last_seen"),
    AGE_GROUP("age_group"),
    NEWS("news"),
    STORIES("stories"),
    COUNTRY("country"),
    TUTORIALS("tutorials"),
    TUTORIALS_LANG("tutorials_lang"),
    INTEREST("interest"),
    PROFILE_PROXIES("profile_proxies");

    private final String value;

    private PrivacyOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The stored-entry key (type) of this option: its value.
     */
    public String getKey() {
        return value;
    }

    /**
     * Returns the stored string, not the constant's name(): LAST_SEEN_GROUP gives "last_seen".
     */
    public String getName() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
