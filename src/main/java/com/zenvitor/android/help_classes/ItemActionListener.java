/*
 * Callbacks for selecting, long-pressing, clicking a button on, or removing a chat item.
 */
package com.zenvitor.android.help_classes;

import android.view.View;

import com.zenvitor.android.servers.chat.IChatItem;

public interface ItemActionListener {
	void onItemSelected(IChatItem item);
	void onItemLongPress(IChatItem item);
	void onItemButtonClick(IChatItem item, View view);
	void onItemRemoved(IChatItem item);
}
