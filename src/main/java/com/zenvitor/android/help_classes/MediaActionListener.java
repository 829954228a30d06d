package com.zenvitor.android.help_classes;

import com.zenvitor.android.servers.chat.ChatItem3;

/**
 * Reports which action was taken on a chat media item.
 */
public interface MediaActionListener {
	public enum MediaAction {OPEN, PLAY, SWITCH, SEND};
	void onMediaAction(ChatItem3 ci, MediaAction action);
}
