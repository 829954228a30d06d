/*
 * Wraps the nested data object and exposes its pending message text.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

class PendingMessageEntry extends JsonEntry {

    PendingMessageEntry(JSONObject json) {
        super(json);
    }

    String getPendingMessage() {
        // A missing pmsg yields "", which is cached like any other value.
        if (pendingMessage == null)
            pendingMessage = optString("pmsg", "");
        return pendingMessage;
    }


    private String pendingMessage;
}
