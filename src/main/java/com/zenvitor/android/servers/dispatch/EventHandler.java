/*
 * Delivers game events to a GameEventListener on the Looper thread this Handler was created on:
 * what 0 calls onRefresh, and what 1 calls onMessage with arg1 and the entry. Events that arrive
 * while no listener is set are dropped.
 */
package com.zenvitor.android.servers.dispatch;

import android.os.Handler;
import android.os.Message;

import com.zenvitor.chat.model.MessageEntry;

public class EventHandler extends Handler {
    private GameEventListener listener;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (listener != null){
                    listener.onRefresh();
                }
                break;
            case 1:
                if (listener != null){
                    listener.onMessage(msg.arg1, (MessageEntry) msg.obj);
                }
                break;
        }
    }

    public void setListener(GameEventListener listener) {
        this.listener = listener;
    }

    public void postFlush() {
        sendEmptyMessage(0);
    }


    /**
     * obtainMessage with what and obj leaves arg1 at 0, so onMessage gets 0 for it on this path.
     */
    public void postMessage(MessageEntry msg) {
        sendMessage(obtainMessage(1, msg));
    }
}
