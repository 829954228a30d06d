/*
 * Background task that asks the server to disconnect, using the owner's stored server URL. An
 * empty URL skips the call, and any failure is only logged.
 */
package com.zenvitor.chat.messaging;

import android.text.TextUtils;

import com.zenvitor.chat.api_client.ApiLogger;

class CloseTask extends SyncTask<ChatSyncService, Void, Void> {
    CloseTask(ChatSyncService owner) {
        super("close", owner);
    }

    @Override
    protected Void execute(Void input) {
        try {
            String url = getOwner().getServerUrl();
            if (!TextUtils.isEmpty(url))
                getSession().getApi().disconnect(url);
        } catch (Exception e) {
            ApiLogger.logException(e);
        }
        return null;
    }
}
