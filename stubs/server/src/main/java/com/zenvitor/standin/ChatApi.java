package com.zenvitor.standin;

/**
 * Stand-in part: the chat relay (/v4/apis/index.php?method=...).
 */
public final class ChatApi {
    private final StandIn standIn;

    ChatApi(StandIn standIn) {
        this.standIn = standIn;
    }

    void handle(Exchange ex) {
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
