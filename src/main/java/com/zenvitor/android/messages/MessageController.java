/*
 * Defines one chat message as a view model. It joins MessageHolder and MessageData and exposes
 * send, sync and restriction state, the message's text, audio and duration parts, and its chat
 * room. A view of type T attaches through setController and detaches through removeController. The
 * remaining setters carry feedback, visibility, lock, order, highlight and selection state from
 * the caller into the message.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.BackPressTimer;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;

public interface MessageController<T extends RemoteFileController> extends MessageHolder, MessageData {

    public BackPressTimer getRefreshTimer();

    public BackPressTimer getFeedbackTimer();

    public boolean isRetryable();

    public boolean isPlayable();

    public EntityTypes.MessageStatus getEntityStatus();

    /**
     * Numeric counterpart to the boolean send flags below; the interface gives no mapping between
     * them.
     */
    public int getSendState();

    public String getMessageId();

    public void reset();

    public boolean isEditable();

    /**
     * Возвращает состояние отправки сообщения
     */
    public boolean isSending();

    /**
     * Send display state kept for the chat cell: done once the send progress has been started,
     * pending while the sent check is shown before it.
     */
    public boolean isSendDone();

    /**
     * Sets the flag that isSendDone reports.
     */
    public void setSendStarted(boolean started);

    public boolean isSendPending();

    /**
     * Writes the flag read by isSendPending.
     */
    public void setSendPending(boolean pending);

    public boolean isSynced();

    /**
     * Возвращает текстовое представление сообщения
     */
    public TextItem getTextPart();

    /**
     * Возвращает аудио-представление сообщения
     */
    public AudioItem getAudioPart();

    /**
     * Получить длительность сообщения
     */
    public DurationItem getDurationItem();

    /**
     * Возвращает сообщение
     */
    public MessageItem getSession();

    /**
     * Возвращает уровень ограничений
     */
    RestrictionLevel getRestrictionLevel();

    /**
     * Если сообщение ограничено
     */
    public boolean isRestricted();

    public ChatRoom getChatRoom();

    public boolean isNetworkChat();

    /**
     * The controller type is fixed by T, so an audio message only accepts audio controllers.
     */
    public void setController(T controller);

    public void removeController(T controller);

    public void setMediaHolder(MediaItemHolder mediaHolder);

    /**
     * Overloaded: feedback can arrive as a file message or as a label message.
     */
    public void setFeedback(FileMessage message);

    public void setFeedback(LabelMessage payload);

    public void setVisible(boolean visible);

    public void setLocked(boolean locked);

    public void setSortOrder(int i);

    public boolean getHighlighted();

    public void setHighlighted(boolean value);

    public boolean getSelected();

    public void setSelected(boolean value);

    public MessageItem getMessage2();

    /**
     * Takes the id of the message being replied to as an int.
     */
    public void sendReply(int replyTo);

    public boolean isSystemMessage();

    public boolean isLineMessage();

    public boolean isLinkMessage();

    public void subscribeFile();

    public String getDescription();

    public boolean isCompact();

    public int getImageCount();

    /**
     * Redeclared from MessageData so that callers holding a MessageController can use it directly.
     */
    @Override
    public int getOrder();

    @Override
    public MessageStatus getStatus();
}
