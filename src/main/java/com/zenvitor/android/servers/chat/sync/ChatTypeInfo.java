/*
 * Holds a stored task's chat type as JSON under "type". isSingleChat tests for 1 and isGroupChat
 * for 2, and a missing key reads as 1. parse never throws: empty or unparseable text gives an
 * empty object, which therefore reads as a single chat.
 */
package com.zenvitor.android.servers.chat.sync;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;

public class ChatTypeInfo extends JsonEntry {
    private ChatTypeInfo(String _jsonValue) throws JSONException {
        super(_jsonValue);
    }

    public ChatTypeInfo() {
    }

    public static ChatTypeInfo parse(String jsonText) {
        ChatTypeInfo result;
        if (StringHelper.isEmpty((CharSequence) jsonText))
            result = new ChatTypeInfo();
        else {
            try {
                result = new ChatTypeInfo(jsonText);
            } catch (Exception ignored) {
                result = new ChatTypeInfo();
            }
        }
        return result;
    }

    public void setType(int value) {
        putInt("type", value);
    }

    public int getType() {
        return getInt("type", 1);
    }

    public boolean isSingleChat() {
        return getType() == 1;
    }

    public boolean isGroupChat() {
        return getType() == 2;
    }
}
