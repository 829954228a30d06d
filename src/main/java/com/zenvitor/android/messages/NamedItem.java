/*
 * Contract for an item with a title, display text and a visibility flag.
 */
package com.zenvitor.android.messages;

public interface NamedItem {
    public String getTitle2();

    public CharSequence getDisplayText();

    //=========================
    // Getters
    public boolean isVisible();
}
