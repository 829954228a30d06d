/*
 * Named item that adds a subtitle plus selected and enabled flags.
 */
package com.zenvitor.android.messages;

public interface NamedItemWithState extends NamedItem {
    public String getSubtitle();

    //=========================
    // Getters

    public boolean isSelected();

    public boolean isEnabled();
}
