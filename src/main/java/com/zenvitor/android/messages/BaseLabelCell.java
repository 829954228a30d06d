/*
 * Abstract single-text chat cell bound to a TextController; subclasses supply the label text and
 * the bubble drawable resource id.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.servers.chat.InputController;

/**
 * Ячейка с одним текстом
 */
public abstract class BaseLabelCell extends ChatMessageBase<TextController> implements LabelItem {

    public BaseLabelCell(boolean isRight, InputController chatServer) {
        super(isRight, chatServer);
    }

    public abstract CharSequence getLabelText();

    public abstract int getBubbleResource();
}
