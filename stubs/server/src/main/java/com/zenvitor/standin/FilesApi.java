package com.zenvitor.standin;

/**
 * Stand-in part: file and picture storage (upload and download), and the ping address.
 */
public final class FilesApi implements Part {
    private final StandIn standIn;

    FilesApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
