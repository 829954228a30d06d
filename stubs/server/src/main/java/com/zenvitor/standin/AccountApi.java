package com.zenvitor.standin;

/**
 * Stand-in part: the account server (/Account/v3/...): ping, accounts, sign-in, profile commits, phone and documents.
 */
public final class AccountApi {
    private final StandIn standIn;

    AccountApi(StandIn standIn) {
        this.standIn = standIn;
    }

    void handle(Exchange ex) {
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
