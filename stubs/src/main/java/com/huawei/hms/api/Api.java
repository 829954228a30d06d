package com.huawei.hms.api;

/**
 * Stand-in for the outside Huawei HMS push SDK (not served by Maven Central): an API a client can be built for.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

