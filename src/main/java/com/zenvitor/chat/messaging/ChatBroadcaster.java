/*
 * Packs chat events into Bundles and sends them as local broadcasts with the action
 * "ChatStateChanged", so only receivers inside this app process see them. Each send method stores
 * an event type under the key from the inherited getHandler(), adds its own payload keys and then
 * hands the bundle to broadcast. The Handler passed to the constructor is not used for broadcasts;
 * it only runs work queued through postDelayed.
 */
package com.zenvitor.chat.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.chat.ChatContext;
import com.zenvitor.chat.service.ChatService;

import java.util.ArrayList;

public class ChatBroadcaster extends ChatContext {

    private final LocalBroadcastManager localBroadcastManager;
    private final Handler handler;


    public ChatBroadcaster(Context context, Handler handler, ChatService session) {
        super(session);
        this.handler = handler;
        // LocalBroadcastManager.getInstance returns one shared instance per application, so every
        // ChatBroadcaster delivers to the same set of registered receivers.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Every sender ends here; receivers match on the action string and then read the type key to
     * tell the events apart.
     */
    public void broadcast(Bundle data) {
        final Intent intent = new Intent()
                .setAction("ChatStateChanged")
                .putExtras(data);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    public void sendStateChanged() {
        Bundle b = new Bundle();
        b.putInt(getHandler().getTypeKey(), getHandler().getStateChangedType());
        broadcast(b);
    }

    public void sendIds(ArrayList<Integer> _ids) {
        sendIdsWithName(_ids, null);
    }

    /**
     * Passes false for sendMessage, so the bundle gets no option key; sendIds also passes a null
     * name, which leaves out the name key.
     */
    public void sendIdsWithName(ArrayList<Integer> _ids, String name) {
        sendIdsWithOptions(_ids, name, false);
    }

    public void sendIdsWithOptions(ArrayList<Integer> _ids, String name, boolean sendMessage) {
        Bundle b = new Bundle();
        b.putIntegerArrayList(getHandler().getIdsKey(), _ids);
        b.putInt(getHandler().getTypeKey(), getHandler().getIdsType());
        // A null name is left out of the bundle rather than stored as null, so receivers can test
        // whether the key is present.
        if(null != name)
            b.putString(getHandler().getNameKey(), name);
        if(sendMessage)
            b.putInt(getHandler().getOptionKey(), getHandler().getOptionValue());

        broadcast(b);
    }

    public void sendSelection(int _select) {
        Bundle b = new Bundle();
        b.putInt(getHandler().getTypeKey(), getHandler().getSelectionType());
        b.putInt(getHandler().getSelectionKey(), _select);
        broadcast(b);
    }

    public void sendTitleUpdate(String chatId, int code)
    {
        Bundle b = new Bundle();
        b.putString(getHandler().getNameKey(), chatId);
        b.putInt(getHandler().getIndexKey(), code);
        b.putInt(getHandler().getTypeKey(), getHandler().getTitleType());
        broadcast(b);
    }

    /**
     * Runs the job on the Handler given at construction, which ChatManager builds on the main
     * looper; the delay is in milliseconds.
     */
    public void postDelayed(Runnable job, int delay){
        this.handler.postDelayed(job, delay);
    }

    public void sendReset() {
        Bundle b = new Bundle();
        b.putInt(getHandler().getTypeKey(), getHandler().getResetType());
        broadcast(b);
    }
}
