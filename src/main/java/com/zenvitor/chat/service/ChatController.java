/*
 * Exposes a release call and the update and message listeners. Three of its getters return
 * ChatMessageListener.
 */
package com.zenvitor.chat.service;

public interface ChatController {
    void release();

    ChatUpdateListener getUpdateListener();

    ChatMessageListener getMessageListener();

    ChatMessageListener getGroupController();

    ChatMessageListener getDirectController();
}
