package com.zenvitor.android.help_classes;

import android.view.View;

import com.zenvitor.android.servers.chat.ChatItem2;

/**
 * Callbacks for selection, long press, button click and removal of chat items.
 */
public interface ItemActionListener {
	void onItemSelected(ChatItem2 item);
	void onItemLongPress(ChatItem2 item);
	void onItemButtonClick(ChatItem2 item, View view);
	void onItemRemoved(ChatItem2 item);
}
