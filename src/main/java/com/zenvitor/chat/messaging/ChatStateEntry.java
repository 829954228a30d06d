/*
 * Keeps chat state as JSON keys "st", "mod" and "lng"; a new entry starts with status 1, and
 * getMode returns 0 when "mod" is absent.
 */
package com.zenvitor.chat.messaging;

import com.zenvitor.android.common.serialization.JsonEntry;

public class ChatStateEntry extends JsonEntry {
    public ChatStateEntry() {
        setStatus(1);
    }

    public void setStatus(int status) {
        putInt("st", status);
    }
    public void setMode(int mode) {
        putInt("mod", mode);
    }

    public int getMode() {
        return getInt("mod", 0);
    }

    public void setLanguage(String lang) {
        put("lng", (Object) lang);
    }
}
