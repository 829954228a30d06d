/*
 * Adapts one MessageEntry to the container, counter and range interfaces. Most getters forward
 * straight to the wrapped entry, and messages passed to add() are indexed. Alongside the type
 * buckets it tracks latest, which is the non-private message with the highest model code, and a
 * set of positive type ids; getLatestTime and containsId combine these with the entry's own code.
 * The attention and unread checks each search bucket 4 with a predicate from ChatMessage, then
 * test the matching field of that message's attachment.
 */
package com.zenvitor.android.servers.chat;

import android.util.SparseArray;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.data_access_layer.providers.IContainer;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.summary.ChatCounter;
import com.zenvitor.chat.state.IRange;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps one MessageEntry and collects the messages given to add(). Private messages go into
 * specialMessages, keyed by their attachment's getDecId(). All other messages are grouped by
 * getExtraK() and become wrapped ChatMessages. The collections are created on first use, so any of
 * them may be null.
 */
public class MessageItem implements IContainer<ChatMessage>, ChatCounter, IRange {
	private MessageEntry chat;
	/**
	 * Buckets are keyed by getExtraK() and hold wrappers of the same-package ChatMessage type, not
	 * the imported model ChatMessage that add() receives.
	 */
	private SparseArray<List<com.zenvitor.android.servers.chat.ChatMessage>> messagesByType;
	private SparseArray<ChatMessage> specialMessages;
	private Set<Integer> ids;
	private List<MessageItem> children;
	/**
	 * Null until the first non-private message is added. It is replaced only by a strictly higher
	 * model code, so on a tie the message added earliest stays.
	 */
	private com.zenvitor.android.servers.chat.ChatMessage latest = null;

	public MessageItem(MessageEntry chat) {
		this.chat = chat;
	}

	public MessageEntry getChat() {
		return chat;
	}

	public void addChild(MessageItem item) {
		if (children == null)
			children = new ArrayList<>();
		children.add(item);
	}

	public String getTitle() {
		return chat.getMediaUrl();
	}

	@Override
	public int getId() {
		return chat.getId();
	}

	@Override
	public int getOffset() {
		return chat.getCode();
	}

	/**
	 * Reads chat.getChatId(). hasState, hasFlag and isRestricted all test this value.
	 */
	public int getFlags() {
		return chat.getChatId();
	}

	public int getState() {
		return chat.getFlags();
	}

	public int getStatus() {
		return chat.getServerTime();
	}

	public int getCount() {
		return chat.getSendStatus();
	}

	public Date getDate() {
		return chat.getDate();
	}

	public String getSubject() {
		return chat.getExtra();
	}

	public PhrasebookEntry getLatestMessage() {
		return fetchMessage(false);
	}

	public PhrasebookEntry fetchMessage(boolean _decode) {
		return chat.getAttachment(_decode);
	}

	public int compareDate(Date date) {
		return chat.getDate().compareTo(date);
	}

	public boolean isOlderThan(MessageData messageData) {
		return compareDate(messageData.getTimestamp()) < 0;
	}

	public boolean isOlderThanChat(MessageItem chatItem) {
		return compareDate(chatItem.getDate()) < 0;
	}

	public void attachListener(IProgressListener progressListener) {
		chat.setProgressListener(progressListener);
	}

	public boolean isHidden() {
		return chat.isLocked();
	}

	/**
	 * Requires exact equality, unlike hasFlag, which only needs every bit of _flag to be set. For
	 * example, with a value of 6, hasState(2) is false but hasFlag(2) is true, because 6 & 2
	 * equals 2.
	 */
	public boolean hasState(int _flag) {
		return getFlags() == _flag;
	}

	public boolean hasFlag(int _flag) {
		return (getFlags() & _flag) == _flag;
	}

	public boolean isMuted() {
		return chat.isEncrypted();
	}

    public boolean isLocked() {
        return chat.isFavorite2();
    }

	@Override
	public int getLimit() {
		return chat.getMediaSize();
	}

	@Override
	public void add(ChatMessage chatMessage) {
		// Private messages never affect latest or the type buckets, but their type id is still
		// recorded by addId at the end.
		if (chatMessage.isPrivate()) {
			if (specialMessages == null)
				specialMessages = new SparseArray<>();
			int index = chatMessage.getAttachment(false).getDecId();
			// A decId of 0 or below is dropped, so getSpecialMessage can never find that message.
			// A second message with the same decId replaces the first in the SparseArray.
			if (index > 0)
				specialMessages.put(index, chatMessage);
		} else {
			if (messagesByType == null)
				messagesByType = new SparseArray<>();
			com.zenvitor.android.servers.chat.ChatMessage message = new com.zenvitor.android.servers.chat.ChatMessage(this, chatMessage);
			if (this.latest == null || message.getModel().getCode() > this.latest.getModel().getCode())
				this.latest = message;
			List<com.zenvitor.android.servers.chat.ChatMessage> messages = messagesByType.get(chatMessage.getExtraK());
			if (messages == null) {
				messages = new ArrayList<>();
				messagesByType.put(chatMessage.getExtraK(), messages);
			}
			messages.add(message);
		}
		addId(chatMessage.getTypeId());
	}

	/**
	 * May return null until add() has seen a positive type id.
	 */
	public Set<Integer> getIdSet() {
		return ids;
	}

	private void addId(int _id) {
		// Ids of 0 or below are ignored, so the set stays null while no added message has a
		// positive type id.
		if (_id > 0) {
			if (ids == null)
				ids = new HashSet<>();
			ids.add(_id);
		}
	}

	/**
	 * Takes the larger of the latest message's code and the entry's own code, and falls back to
	 * the entry's code when no non-private message was added. For example, entry code 40 and
	 * latest code 55 give 55.
	 */
	public int getLatestTime() {
		com.zenvitor.android.servers.chat.ChatMessage messageEntry = getLatestEntry();
		return messageEntry == null ? chat.getCode() : Math.max(messageEntry.getModel().getCode(), chat.getCode());
	}

	public com.zenvitor.android.servers.chat.ChatMessage getLatestEntry() {
		return this.latest;
	}

	public String getSubtitle() {
		return chat.getAttachment(false).getRefName();
	}

	ChatMessage getSpecialMessage(int key) {
		return specialMessages != null ? specialMessages.get(key) : null;
	}

	/**
	 * True when id equals the entry's code or appears among the positive type ids collected by
	 * add(); a null id set just skips the second test.
	 */
	public boolean containsId(int id) {
		return (chat.getCode() == id || (ids != null && ids.contains(id)));
	}

	/**
	 * Returns the live bucket when it exists, so any change a caller makes reaches this item.
	 * Otherwise it returns a fresh empty list that is stored nowhere.
	 */
	public List<com.zenvitor.android.servers.chat.ChatMessage> getMessagesOfType(int type) {
		List<com.zenvitor.android.servers.chat.ChatMessage> messages = null;
		if (messagesByType != null) {
			messages = messagesByType.get(type);
		}
		if (messages == null)
			messages = new ArrayList<>();
		return messages;
	}

	public com.zenvitor.android.servers.chat.ChatMessage getFirstOfType(int type) {
		return this.findMessage(type, null);
	}

	/**
	 * Returns the first message in the bucket, in add() order, that the predicate accepts. A null
	 * predicate accepts the first message, and a missing bucket gives null.
	 */
	public com.zenvitor.android.servers.chat.ChatMessage findMessage(int type, Predicate<com.zenvitor.android.servers.chat.ChatMessage> _predicate) {
		com.zenvitor.android.servers.chat.ChatMessage first = null;
		if (messagesByType != null) {
			List<com.zenvitor.android.servers.chat.ChatMessage> messages = messagesByType.get(type);
			if (messages != null) {
				for(com.zenvitor.android.servers.chat.ChatMessage m : messages) {
					if (_predicate == null || _predicate.apply(m)) {
						first = m;
						break;
					}
				}
			}
		}
		return first;
	}

	public boolean hasType(int type) {
		return (messagesByType != null && messagesByType.get(type) != null);
	}

	/**
	 * Pinned entries always need attention. Otherwise only the first bucket-4 message accepted by
	 * IS_DEL_STATE decides, through a non-zero getDelState.
	 */
	public boolean needsAttention() {
		if (!chat.isPinned2()) {
			com.zenvitor.android.servers.chat.ChatMessage message = findMessage(4, com.zenvitor.android.servers.chat.ChatMessage.IS_DEL_STATE);
			return message != null && message.getAttachment(false).getDelState() != 0;
		}
		return true;
	}

	public boolean hasUnreadText() {
		com.zenvitor.android.servers.chat.ChatMessage unreadText = findMessage(4, com.zenvitor.android.servers.chat.ChatMessage.IS_DEL_STATE_USER);
		if (unreadText != null && unreadText.getAttachment(false).getDelStateUser() != 0)
			return true;
		return false;
	}

	public boolean hasUnreadMedia() {
		com.zenvitor.android.servers.chat.ChatMessage unreadMedia = findMessage(4, com.zenvitor.android.servers.chat.ChatMessage.IS_AUDIO);
		return unreadMedia != null && unreadMedia.getAttachment(false).getAudio() != 0;
	}

	/**
	 * True only when the FLAG_65536 bit is set in getFlags() and no message of type 64 was added.
	 * The type lookup is skipped when the bit is clear.
	 */
	public boolean isRestricted() {
		boolean res = (getFlags() & MessageFlags.FLAG_65536) == MessageFlags.FLAG_65536;
		if (res) res = getFirstOfType(64) == null;
		return res;
	}

	public boolean isSingle(){
        return chat.getLength() == 1;
    }

	/**
	 * Assigns references rather than copying, so both items then share the same buckets, id set
	 * and children. A later add() on either item is seen by the other only for collections that
	 * already existed.
	 */
	public void copyFrom(MessageItem item) {
		this.chat = item.chat;
		this.messagesByType = item.messagesByType;
		this.specialMessages = item.specialMessages;
		this.children = item.children;
		this.ids = item.ids;
		this.latest = item.latest;
	}

	/**
	 * getStart and getEnd expose the range as the entry's code and media size, through getOffset
	 * and getLimit.
	 */
	@Override
	public int getStart() {
		return getOffset();
	}

	@Override
	public int getEnd() {
		return getLimit();
	}

	@Override
	public String getCursor() {
		return chat.getContent();
	}
}
