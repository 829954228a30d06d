/*
 * Delivers MessageEntry objects to one CallMessageListener on the thread of this Handler's Looper,
 * since postMessage wraps an entry as MSG_MESSAGE and handleMessage unwraps it there.
 */
package com.zenvitor.android.servers.call;

import android.os.Handler;
import android.os.Message;

import com.zenvitor.chat.model.MessageEntry;

public class CallHandler extends Handler {
    public static final int MSG_MESSAGE = 1;

    private CallMessageListener listener;

    public void setListener(CallMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case MSG_MESSAGE: {
                // Entries handled while no listener is set are discarded, not queued.
                if (listener != null)
                    listener.onMessage((MessageEntry)msg.obj);
            }break;
        }
    }

    public void postMessage(MessageEntry msg) {
        sendMessage(obtainMessage(MSG_MESSAGE, msg));
    }
}
