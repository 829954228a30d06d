/*
 * Abstract Timed item that pairs a fixed index with a date taken either from a parsed date-time
 * string or from a source MessageData's timestamp. Subclasses supply refresh.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.Date;

public abstract class PendingScroll implements Timed {
	private int index;
	private Date date;
	private MessageData source;

	/**
	 * The index is assigned before parsing, so it is kept even when parsing fails. A null or empty
	 * string leaves date null, and a ParseException is logged and also leaves date null.
	 */
	public PendingScroll(String date, int index) {
		try {
			this.index = index;
			this.date = StringHelper.isEmpty((CharSequence) date) ? null : ChatTime.parseDateTime(date);
		} catch (ParseException e) {
			AppLogger.logUntaggedError(e);
		}
	}

	public PendingScroll(MessageData data, int index) {
		this.source = data;
		this.index = index;
	}

	public MessageData getSource() {
		return source;
	}

	@Override
	public Date getDate() {
		// A source message takes precedence over the parsed date. The string constructor never
		// sets source, so for it the parsed date (possibly null) is returned.
		return getSource() != null ? getSource().getTimestamp() : date;
	}

	@Override
	public int getIndex() {
		return index;
	}
}
