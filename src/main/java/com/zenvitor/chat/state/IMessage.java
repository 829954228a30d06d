/*
 * Declares the contract for a message: content, payload, sender, dates, ids, send and retry state,
 * media fields and status tests. The default kind tests read bits of getChatId rather than
 * getFlags and compare them against MessageFlags constants. Two shared comparators order messages
 * by numeric id or by date.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.Comparator;
import java.util.Date;

public interface IMessage extends IEntry {
	public abstract boolean isEdited();

	public abstract boolean isPinned();

	public abstract boolean isEncrypted();

	public abstract String getContent();

	public abstract MessageEntry getPayload();

	public abstract PhrasebookEntry getAttachment(boolean derived);

	public abstract void setStatus(int status);

	public abstract void setSendState(int status, int value);

	public abstract void setPayload(MessageEntry value);

	public abstract void setDate(Date date);

	public abstract int getCode();

	public abstract void setCode(int code);

	public abstract int getSendStatus();

	public abstract void setAuthor(String authorGuid);

	public abstract void setSendStatus(int value);

	public abstract int getRetryCount();

	public abstract void setHash(String guid);

	public abstract void setRetryCount(int n);

	public abstract String getTitle();

	public abstract void setVersion(int value);

	public abstract String getSender();

	public abstract void setSender(String guid);

	public abstract Date getDate();

	@Override
	public abstract int getId();

	public abstract int getChatId();

	public abstract int getFlags();

	public abstract void setFlags(int flags);

	public abstract int getServerTime();

	public abstract int getLocalId();

	public abstract void setLocalId(int id);

	public abstract String getBody();

	public abstract String getMediaUrl();

	public abstract void setMediaType(int value);

	public abstract String getRemoteId();

	public abstract void setReadState(int value);

	public abstract int getOffset();

	public abstract String getExtra();

	public abstract int getRole();

	public abstract int getCount();

	public abstract int getMediaSize();

	public abstract int getLength();

	public abstract boolean isOutgoing();

	public abstract boolean isDeleted();

	public abstract boolean isHidden();

	public abstract boolean isFavorite();

	public abstract boolean isFailed();

	/**
	 * Kind tests on the type bits that getChatId holds, as the notification code reads them.
	 */
	default boolean isSystem() {
		return (getChatId() & MessageFlags.SYSTEM) == MessageFlags.SYSTEM;
	}

	default boolean isGameStep() {
		// Tests bit 32768; a getChatId of 32768 | 8192 makes both isGameStep and isSystem true.
		return (getChatId() & MessageFlags.GAME_STEP) == MessageFlags.GAME_STEP;
	}

	/**
	 * Carries the hidden bit that the update queue and the message loader pass over.
	 */
	default boolean isSkipped() {
		// Tests bit 512, so a getChatId of 513 counts as skipped.
		return (getChatId() & MessageFlags.FLAG_HIDDEN) == MessageFlags.FLAG_HIDDEN;
	}

	static class IdComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2){
			// Being a raw Comparator, it casts both arguments to MessageEntry, so a list holding
			// other types throws ClassCastException.
			return compareIds((MessageEntry) obj1, (MessageEntry) obj2);
		}
		
		public int compareIds(MessageEntry e1, MessageEntry e2){
			// Negative when e1 has the smaller id: ids 3 and 7 give -4, which puts 3 first.
			return e1.getMessageId() - e2.getMessageId();
		}
	}
	
	static class DateComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2){
			return compareDates((IMessage) obj1, (IMessage) obj2);
		}
		
		public int compareDates(IMessage m1, IMessage m2){
			// Orders by ascending java.util.Date; unlike IdComparator, it casts to IMessage.
			return m1.getDate().compareTo(m2.getDate());
		}
	}
	
	/**
	 * Both comparators keep no state, so these single instances can be shared.
	 */
	public static final IdComparator ID_ORDER = new IdComparator();
	public static final DateComparator DATE_ORDER = new DateComparator();
	
}
