package com.zenvitor.standin;

/**
 * Stand-in part: the device session (/api/Device/v1/...).
 */
public final class DeviceApi {
    private final StandIn standIn;

    DeviceApi(StandIn standIn) {
        this.standIn = standIn;
    }

    void handle(Exchange ex) {
        ex.fail(404, Json.map("error", "not handled: " + ex.path));
    }
}
