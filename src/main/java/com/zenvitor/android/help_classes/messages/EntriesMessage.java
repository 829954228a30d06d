/*
 * Wraps a text, its entries and a PatchStep.Kind under the DEFAULT event type and exposes them
 * unchanged through the AttachmentItem getters; the fields are public and can be reassigned after
 * construction.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.chat.service.items.AttachmentItem;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.state.records.PatchStep;

public class EntriesMessage extends MessageBase implements AttachmentItem {
    public String text;
    public EntriesText entries;
    public PatchStep.Kind state;

    public EntriesMessage(String key, String text, EntriesText entries, PatchStep.Kind step) {
        super(key, ChatEventType.DEFAULT);
        this.text = text;
        this.entries = entries;
        this.state = step;
    }

    @Override
    public PatchStep.Kind getResult() {
        // Returns the step kind given to the constructor, or whatever was assigned to state since.
        return state;
    }

    @Override
    public EntriesText getEntriesText() {
        return entries;
    }

    @Override
    public String getMessage() {
        return text;
    }

}
