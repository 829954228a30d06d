package com.zenvitor.android.controller;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.call.CallRouter;
import com.zenvitor.android.servers.chat.dispatch.WebServer;
import com.zenvitor.chat.service.ChatController;
import com.zenvitor.chat.service.ChatMessageListener;
import com.zenvitor.chat.service.ChatUpdateListener;

/**
 * Both servers are null until release() has run. Each release call replaces them with new
 * instances built from the same profile.
 */
public class ServerController extends ProfileHolder implements ChatController {
    private WebServer webServer;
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
        webServer = new WebServer(getProfile2());
        chatServer = new CallRouter(ProgramHelper.getInstance(), getProfile2());
    }

    public WebServer getWebServer() {
        return webServer;
    }

    public CallRouter getChatServer() {
        return chatServer;
    }
}
