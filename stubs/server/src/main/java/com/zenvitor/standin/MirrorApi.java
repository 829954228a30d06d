package com.zenvitor.standin;

/**
 * Stand-in part: the mirror lists (/v1/iis/..., /api/Product, phrasebooks), read from the data folder.
 */
public final class MirrorApi implements Part {
    private final StandIn standIn;

    MirrorApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
