package com.zenvitor.standin;

/**
 * Stand-in part: the travel interface's searches, popular lists, areas and user views, over what TravelApi stores.
 */
public final class TravelSearchApi implements Part {
    private final StandIn standIn;

    TravelSearchApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
