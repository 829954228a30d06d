/*
 * Item carrying a message string, a PatchStep.Kind result and EntriesText.
 */
package com.zenvitor.chat.service.items;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.chat.state.records.PatchStep;

public interface AttachmentItem extends ItemBase {
    String getMessage();

    PatchStep.Kind getResult();

    EntriesText getEntriesText();
}
