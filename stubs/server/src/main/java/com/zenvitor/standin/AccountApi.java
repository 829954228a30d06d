package com.zenvitor.standin;

/**
 * Stand-in part: the account server (/Account/v3/...): ping, accounts, sign-in, external sign-in, password reset, profile commits.
 */
public final class AccountApi implements Part {
    private final StandIn standIn;

    AccountApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
