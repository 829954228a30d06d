/*
 * Contract with two operations, refresh and cancel, taking no arguments and returning nothing.
 */
package com.zenvitor.android.module.moments.contracts;

public interface IMomentActions {
    void refresh();
    void cancel();
}
