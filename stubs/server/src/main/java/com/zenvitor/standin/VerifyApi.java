package com.zenvitor.standin;

/**
 * Stand-in part: phone and identity document verification on the account server.
 */
public final class VerifyApi implements Part {
    private final StandIn standIn;

    VerifyApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
