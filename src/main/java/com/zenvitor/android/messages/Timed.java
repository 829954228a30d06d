/*
 * Contract for items exposing a position index, a date and a refresh operation.
 */
package com.zenvitor.android.messages;

import java.util.Date;

public interface Timed {
	int getIndex();

	Date getDate();

	void refresh();
}
