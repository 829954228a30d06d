package com.zenvitor.standin;

/**
 * Stand-in part: file and picture storage (upload and download), and the ping address.
 */
public final class FilesApi {
    private final StandIn standIn;

    FilesApi(StandIn standIn) {
        this.standIn = standIn;
    }

    void handle(Exchange ex) {
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
