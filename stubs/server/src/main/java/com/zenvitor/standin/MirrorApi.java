package com.zenvitor.standin;

/**
 * Stand-in part: the mirror lists (/v1/iis/..., /api/Product, phrasebooks), read from the data folder.
 */
public final class MirrorApi {
    private final StandIn standIn;

    MirrorApi(StandIn standIn) {
        this.standIn = standIn;
    }

    boolean handles(Exchange ex) {
        return ex.path.startsWith("/v1/iis/") || ex.path.startsWith("/api/Product");
    }

    void handle(Exchange ex) {
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
