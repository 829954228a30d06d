/*
 * Base class for chat media items. It keeps the source message and its InputController, and gives
 * subclasses the profile's country code, the media server and a softly referenced view of type T.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.media.IMediaServer;
import com.zenvitor.android.servers.chat.ChatMessage;
import com.zenvitor.android.servers.chat.InputController;

import java.lang.ref.SoftReference;

public abstract class MediaItemHolder<T> {
    private final ChatMessage mediaSource;
    private final InputController server;
    /**
     * Soft, so the view can be garbage collected; getCachedValue returns null until a view is set,
     * or after it has been collected.
     */
    private SoftReference<T> cachedValue = new SoftReference<T>(null);

    public MediaItemHolder(ChatMessage mediaSource, InputController server) {
        this.mediaSource = mediaSource;
        this.server = server;
    }

    public void setCachedValue(T cachedValue) {
        this.cachedValue = new SoftReference<T>(cachedValue);
    }

    public int getPosition() {
        return mediaSource.getExtraK();
    }

    protected T getCachedValue() {
        return cachedValue.get();
    }

    protected InputController getServer() {
        return server;
    }

    protected ChatMessage getMediaSource() {
        return mediaSource;
    }

    public boolean isReady() {
        return getMediaSource().hasSpecialMessage();
    }

    protected String getCountryCode() {
        // Read on each call from the controller's profile dispatcher.
        return server.getProfile().getDispatcher().getCountryCode();
    }

    protected IMediaServer getMediaServer() {
        return server.getMediaServer();
    }
}
