/*
 * Starts calls from a chat room. startCall fetches the call listener, which getCallListener looks
 * up from the profile's event bus on every call, and hands it the chat of the given chatId1 room.
 * When no listener is found, nothing happens.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.call.CallListener;

public class CallChatModel extends AbstractChatModel implements CallChatRoom {

    public CallChatModel(ProfileContext context) {
        super(context);
    }

    @Override
    public void startCall(int chatId, int callerId, int callType, ChatRoom chatId1) {
        CallListener listener = getCallListener();
        if(listener != null)
            listener.tryStartCall(chatId, callerId, callType, chatId1.getChat());
    }

    @Override
    public CallListener getCallListener() {
        return getProfile2().getEventBus().getChatServer().getManager();
    }
}
