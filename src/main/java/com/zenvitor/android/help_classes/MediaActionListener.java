/*
 * Receives an OPEN, PLAY, SWITCH or SEND action for a message item.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.servers.chat.MessageItem;

public interface MediaActionListener {
	public enum MediaAction {OPEN, PLAY, SWITCH, SEND};
	void onMediaAction(MessageItem ci, MediaAction action);
}
