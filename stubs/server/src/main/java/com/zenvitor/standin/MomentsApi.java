package com.zenvitor.standin;

/**
 * Stand-in part: moments (/v4/apis/moments.php?method=...).
 */
public final class MomentsApi {
    private final StandIn standIn;

    MomentsApi(StandIn standIn) {
        this.standIn = standIn;
    }

    void handle(Exchange ex) {
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
