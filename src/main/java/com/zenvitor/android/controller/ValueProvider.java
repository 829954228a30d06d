/*
 * Source of a single int value read through getValue.
 */
package com.zenvitor.android.controller;

public interface ValueProvider {
    int getValue();
}
