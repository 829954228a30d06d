package com.zenvitor.android.controller;

/**
 * Node with id, level, size and label, linked to its parent through getParent.
 */
public interface Node {
    int getId();

    int getLevel();

    int getSize();

    String getLabel();

    Node getParent();
}
