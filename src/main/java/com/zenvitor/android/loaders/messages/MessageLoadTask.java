/*
 * Runs a MessageLoader for the host room and its getProfile2 profile off the main thread; only the
 * first Bundle given to execute is read, and passing none makes params[0] throw.
 */
package com.zenvitor.android.loaders.messages;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zenvitor.android.servers.chat.ChatRoom;

public class MessageLoadTask extends AsyncTask<Bundle, Integer, LoadResult> {
    private final ChatRoom host;

    public MessageLoadTask(ChatRoom host) {
        this.host = host;
    }

    @Override
    protected LoadResult doInBackground(Bundle... params) {
        return runLoader(params);
    }

    protected final LoadResult runLoader(Bundle... params) {
        return new MessageLoader(host, host.getProfile2()).load(params[0]);
    }
}
