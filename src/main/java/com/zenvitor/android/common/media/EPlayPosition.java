package com.zenvitor.android.common.media;

/**
 * Where the play control of an item sits.
 */
public enum EPlayPosition {
    NONE,
    TOP,
    BOTTOM
}
