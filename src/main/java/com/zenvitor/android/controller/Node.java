package com.zenvitor.android.controller;

/**
 * Image size, quality and file suffix, linked to its first thumbnail through getFirstThumbnail.
 */
public interface Node {
    int getWidth();

    int getHeight();

    int getQuality();

    String getSuffix();

    Node getFirstThumbnail();
}
