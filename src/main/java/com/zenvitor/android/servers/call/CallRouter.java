/*
 * Listens for chat message loads and updates and hands each non-null room's list to CallManager on
 * the log executor, so batching runs off the caller's thread; loads feed addMessages and updates
 * feed removeMessages.
 */
package com.zenvitor.android.servers.call;

import android.content.Context;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.chat.service.ChatMessageListener;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.List;

public class CallRouter implements ChatMessageListener {
    /**
     * Created once in the constructor and exposed through getManager as its CallListener
     * interface.
     */
    public volatile CallManager manager;

    public CallRouter(Context context, ProfileContext profileContext) {
        manager = new CallManager(context, profileContext);
    }

    @Override
    public void onChatMessagesLoaded(final ChatRoom room, final List<IMessage> messages) {
        if (room != null) {
            ThreadPools.getLogExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    manager.addMessages(room, messages);
                }
            });
        }
    }

    @Override
    public void onChatMessagesUpdated(final ChatRoom room, final List<IMessage> messages) {
        // Updated lists go through removeMessages, which in CallSessions passes the batch to
        // handleIncoming.
        if (room != null) {
            ThreadPools.getLogExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    manager.removeMessages(room, messages);
                }
            });
        }
    }

    public CallListener getManager(){
        return manager;
    }
}
