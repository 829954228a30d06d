/*
 * Enumerates build types, each with an explicit integer order: NONE is 0 and LIVE is 1.
 */
package com.zenvitor.android.common.help_classes.config;

public enum EBuildType {

    NONE(0), LIVE(1);

    public final int order;

    private EBuildType(int order) {
        this.order = order;
    }
}
