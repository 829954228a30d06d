package com.zenvitor.android.controller;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.call.CallRouter;
import com.zenvitor.android.servers.dispatch.SessionManager;
import com.zenvitor.chat.service.ChatController;
import com.zenvitor.chat.service.ChatMessageListener;
import com.zenvitor.chat.service.ChatUpdateListener;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.List;

/**
 * Both servers are null until release() has run. Each release call replaces them with new
 * instances built from the same profile.
 */
public class ServerController extends ProfileHolder implements ChatController {
    private SessionManager webServer;
    private CallRouter chatServer;

    public ServerController(ProfileContext profileContext) {
        super(profileContext);
    }

    @Override
    public ChatMessageListener getMessageListener() {
        // Chat messages go to the CallRouter and update events go to the WebServer.
        return getChatServer();
    }

    @Override
    public ChatUpdateListener getUpdateListener() {
        return getWebServer();
    }

    @Override
    public void release() {
        webServer = new SessionManager(getProfile2());
        chatServer = new CallRouter(ProgramHelper.getInstance(), getProfile2());
    }

    public SessionManager getWebServer() {
        return webServer;
    }

    public CallRouter getChatServer() {
        return chatServer;
    }

    /**
     * Group (type 4, the game room's type) and direct chat messages go to the CallRouter; a group
     * room's also reach its game session (update events go to the WebServer): loaded ones as
     * added, updated ones (new entries from the stream) as removed, the pairing the CallRouter's
     * add and remove follow.
     */
    @Override
    public ChatMessageListener getGroupController() {
        return new ChatMessageListener() {
            @Override
            public void onChatMessagesLoaded(ChatRoom chatRoom, List<IMessage> messages) {
                getChatServer().onChatMessagesLoaded(chatRoom, messages);
                getUpdateListener().onMessagesAdded(chatRoom, messages);
            }

            @Override
            public void onChatMessagesUpdated(ChatRoom chatRoom, List<IMessage> messages) {
                getChatServer().onChatMessagesUpdated(chatRoom, messages);
                getUpdateListener().onMessagesRemoved(chatRoom, messages);
            }
        };
    }

    @Override
    public ChatMessageListener getDirectController() {
        return getChatServer();
    }
}
