/*
 * Shows a sticker message with a left layout when pinned and a right layout otherwise. Its text is
 * the sticker id from the session's message, read once and cached.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.model.StickerRef;
import com.zenvitor.chat.state.MessageFlags;

public class StickerMessage extends ChatMessageBase<RemoteFileController> {

	public StickerMessage(boolean isPinned, InputController chatServer) {
		super(isPinned, chatServer);
	}

    @Override
    public int getPriority() {
        return MessageFlags.FLAG_131072;
    }

    @Override
    public EntityTypes.ChatCellLayout getContent() {
        return isPinned() ? EntityTypes.ChatCellLayout.STICKER_LEFT : EntityTypes.ChatCellLayout.STICKER_RIGHT;
    }

    private String stickerText;
    public String getStickerText() {
        // A missing sticker or an empty id caches "", which is not null, so the session is not
        // read again. reset() does not clear this value.
        if (stickerText == null) {
            StickerRef item = getSession().fetchMessage(false).getSticker();
            if (item != null && !TextUtils.isEmpty(item.getStickerId()))
                stickerText = item.getStickerId();
            else
                stickerText = "";
        }
        return stickerText;
    }
}
