package com.zenvitor.standin;

/**
 * Stand-in part: the travel interface ({travel}/Interface and /V2/Interface, form field action).
 */
public final class TravelApi {
    private final StandIn standIn;

    TravelApi(StandIn standIn) {
        this.standIn = standIn;
    }

    void handle(Exchange ex) {
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
