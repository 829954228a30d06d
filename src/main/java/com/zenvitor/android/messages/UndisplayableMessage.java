/*
 * Shows a compact text cell whose text is a bracketed localized notice that the message cannot be
 * displayed. Only getFormattedText and buildFormattedTextSized are replaced.
 * buildFormattedText(int, boolean) still runs the inherited formatting.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

public class UndisplayableMessage extends TextMessage {

    public UndisplayableMessage(boolean isPinned, InputController chatServer) {
        super(isPinned, chatServer);
    }

    @Override
    public boolean isCompact() {
        return true;
    }

    @Override
    public CharSequence getFormattedText() {
        return getPlaceholderText();
    }

    @Override
    public CharSequence buildFormattedTextSized(int textSize) {
        return getPlaceholderText();
    }

    private CharSequence placeholderText;
    private CharSequence getPlaceholderText() {
        if (placeholderText == null) {
            // Built once and kept, so the resource is read only on the first call.
            placeholderText = String.format("[%s]", ProgramHelper.getAppContext().getString(R.string.massage_cannot_be_displayed));
        }
        return placeholderText;
    }
}
