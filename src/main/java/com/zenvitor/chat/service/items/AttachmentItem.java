package com.zenvitor.chat.service.items;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.chat.entities.content.AttachmentInfo;

/**
 * Attachment item with message text, a result and text entries.
 */
public interface AttachmentItem extends ItemBase {
    String getMessage();

    AttachmentInfo.Result getResult();

    EntriesText getEntriesText();
}
