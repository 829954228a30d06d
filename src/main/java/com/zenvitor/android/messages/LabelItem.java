package com.zenvitor.android.messages;

/**
 * A chat cell that shows one label: its text and the bubble drawable behind it.
 */
public interface LabelItem {
    CharSequence getLabelText();

    int getBubbleResource();
}
