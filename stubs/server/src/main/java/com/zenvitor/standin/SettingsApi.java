package com.zenvitor.standin;

/**
 * Stand-in part: the account settings the settings screens send (password, e-mail, account removal, reports and blocks).
 */
public final class SettingsApi implements Part {
    private final StandIn standIn;

    SettingsApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
