/*
 * Declares the read side of a chat item (count, level, title, kind, cell layout, priority, body,
 * order, timestamp, status and several boolean flags) plus matches for comparing against another
 * item and setParent for linking it to one.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.entities.interfaces.Marker2;

import java.util.Date;

public interface MessageData extends Marker2 {

	boolean matches(MessageData message);

	void setParent(MessageData item);

	int getCount();

	boolean isCountAbove(int count);

	int getLevel();

	String getTitle();

	int getKind();

	ChatCellLayout getContent();

	int getPriority();

	boolean isPinned();

	boolean isLocked();

	String getBody();

	boolean isEdited();

	int getOrder();

	boolean isHidden();

	Date getTimestamp();

	MessageStatus getStatus();

	boolean isSent();

	boolean isRead();

	boolean isDeleted();

	boolean isPending();

	boolean isFailed();
}
