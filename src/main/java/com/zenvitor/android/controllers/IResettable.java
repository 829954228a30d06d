/*
 * Contract for objects that can be reset to a starting state and asked whether they are ready.
 */
package com.zenvitor.android.controllers;

public interface IResettable {
    void reset();
    boolean isReady();
}
