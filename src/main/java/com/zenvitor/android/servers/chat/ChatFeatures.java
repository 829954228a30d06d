package com.zenvitor.android.servers.chat;

/**
 * The chat features this client handles, sent at login ("ft") as one bit mask so the server only
 * delivers content the client can show.
 */
public final class ChatFeatures {
    public static final int TRANSLATION = 0x01;
    public static final int CALLS = 0x02;
    public static final int GAMES = 0x04;
    public static final int AUDIO = 0x08;
    public static final int PICTURES = 0x10;
    public static final int STICKERS = 0x20;

    private ChatFeatures() {
    }

    public static int getFeatureType() {
        return TRANSLATION | CALLS | GAMES | AUDIO | PICTURES | STICKERS;
    }
}
