package com.zenvitor.standin;

/**
 * Stand-in part: the device session (/api/Device/v1/...).
 */
public final class DeviceApi implements Part {
    private final StandIn standIn;

    DeviceApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
