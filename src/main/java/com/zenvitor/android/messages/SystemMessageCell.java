/*
 * Shows a system notice in a chat with a fixed priority and layout. Its text is an unblock message
 * for one combination of session state and status and is otherwise empty. In network chats it
 * hides itself depending on the room's last item.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.travel.android.R;

public class SystemMessageCell extends ChatMessageBase {
	SystemMessageCell(boolean pIsMy, InputController pInputController) {
		super(pIsMy, pInputController);
	}

	@Override
	public int getPriority() {
		return MessageFlags.FLAG_8192;
	}

	@Override
	public ChatCellLayout getContent() {
		return ChatCellLayout.MESSAGE_SYSTEM;
	}
	
	private Boolean blockedCache;
	/**
	 * Evaluated once, so the state and status are read only on the first call.
	 */
	private boolean isBlockedByUser(){
		if (blockedCache == null)
			blockedCache = getSession().getState() == 2 && getSession().getStatus() == 2;
		return blockedCache;
	}
	private Boolean ignoredCache;
	@Override
	public boolean isHidden(){
		boolean res = false;
		if (isNetworkChat()) {
			// A cached false is re-evaluated on each call, but once the result is true it stays
			// true.
			if (ignoredCache == null || !ignoredCache) {
				// hidden unless newer than the room's last item, which it may itself be
				MessageItem pivot = getNetworkChat().getLastItem();
				if (pivot != null && !pivot.isOlderThanChat(getSession()))
					res = true;
				ignoredCache = res;
			}
			res = ignoredCache;
		}
		return res;
	}
	
	private String text;
	public String getText(){
		// Cached after the first call, including the empty result.
		if (text == null){
			if (isBlockedByUser())
				text = ProgramHelper.getString(R.string.unblock_feature_user_no_longer_ignored);
			else
				text = "";
		}
		return text;
	}
}
