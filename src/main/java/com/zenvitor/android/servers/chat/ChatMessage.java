/*
 * Adapts one model message plus its MessageItem to the ChatSummary and IRange views, and offers
 * predicates over its attachment for list filtering. Summary and range values come from both
 * objects, so the views share numbers: getFlags and getStart both return the model's type id,
 * which is also the FileInfo file key.
 */
package com.zenvitor.android.servers.chat;

import com.android.internal.util.Predicate;
import com.zenvitor.chat.service.summary.ChatSummary;
import com.zenvitor.chat.state.IRange;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.Date;

/**
 * Wraps a model message with its MessageItem so it can serve as both a summary and a range. Most
 * getters pass through to the model.
 */
public class ChatMessage implements ChatSummary, IRange {

    /**
     * Each predicate reads the attachment with getAttachment(false) and asks it one state
     * question.
     */
    public static final Predicate<ChatMessage> IS_AUDIO = new Predicate<ChatMessage>() {
        @Override
        public boolean apply(ChatMessage chatMessage) {
            return chatMessage.getAttachment(false).isAudio();
        }
    };

    public static final Predicate<ChatMessage> IS_FAILED_UPLOAD = new Predicate<ChatMessage>() {
        @Override
        public boolean apply(ChatMessage chatMessage) {
            return chatMessage.getAttachment(false).isFailedUpload();
        }
    };

    public static final Predicate<ChatMessage> IS_DEL_STATE = new Predicate<ChatMessage>() {
        @Override
        public boolean apply(ChatMessage chatMessage) {
            return chatMessage.getAttachment(false).isDelState();
        }
    };

    public static final Predicate<ChatMessage> IS_DEL_STATE_USER = new Predicate<ChatMessage>() {
        @Override
        public boolean apply(ChatMessage chatMessage) {
            return chatMessage.getAttachment(false).isDelStateUser();
        }
    };

    private final com.zenvitor.chat.model.ChatMessage message;
    private final MessageItem item;

    public ChatMessage(MessageItem item, com.zenvitor.chat.model.ChatMessage message) {
        this.message = message;
        this.item = item;
    }

    public com.zenvitor.chat.model.ChatMessage getModel() {
        return message;
    }

    /**
     * Built lazily and then kept, so a chat key set on it survives repeated getFileInfo calls.
     */
    private FileInfo fileInfo;

    /**
     * Upload keys of this part, created on first use: the chat it goes to and the part's own
     * message id.
     */
    public FileInfo getFileInfo() {
        if (fileInfo == null)
            fileInfo = new FileInfo(message.getTypeId());
        return fileInfo;
    }

    public static class FileInfo {
        private final int fileKey;
        private String chatKey;

        FileInfo(int fileKey) {
            this.fileKey = fileKey;
        }

        public void setChatKey(String chatKey) {
            this.chatKey = chatKey;
        }

        public int getFileKey() {
            return fileKey;
        }
    }

    /**
     * True when the item holds a special message under this message's type id.
     */
    public boolean hasSpecialMessage() {
        return item.getSpecialMessage(message.getTypeId()) != null;
    }

    public PhrasebookEntry getAttachment(boolean p_check) {
        return message.getAttachment(p_check);
    }

    @Override
    public String getTitle() {
        return getModel().getBody();
    }

    /**
     * The count comes from the item's offset, while the unread number comes from the item's own
     * count.
     */
    @Override
    public int getCount() {
        return item.getOffset();
    }

    @Override
    public int getUnread() {
        return item.getCount();
    }

    public int getExtraK() {
        return message.getExtraK();
    }

    @Override
    public int getFlags() {
        return message.getTypeId();
    }

    /**
     * The range starts at the type id and ends at the model's media size; for type id 12 and media
     * size 20 it runs from 12 to 20.
     */
    @Override
    public int getStart() {
        return getFlags();
    }

    @Override
    public int getEnd() {
        return message.getMediaSize();
    }

    /**
     * The cursor is the model's raw content, not the body used for the title.
     */
    @Override
    public String getCursor() {
        return  message.getContent();
    }

    public boolean isEncrypted() {
        return message.isEncrypted();
    }

    public Date getDate() {
        return message.getDate();
    }
}
