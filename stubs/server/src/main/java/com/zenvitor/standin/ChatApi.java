package com.zenvitor.standin;

/**
 * Stand-in part: the chat relay (/v4/apis/index.php?method=...): streams, rooms, messages, translate and speak.
 */
public final class ChatApi implements Part {
    private final StandIn standIn;

    ChatApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
