package com.zenvitor.android.messages;

/**
 * Chat items that are never pending or failed. Subclasses override these to report either state.
 */
public abstract class BaseChatItem implements MessageData {
	@Override
	public boolean isPending() {
		return false;
	}
	
	@Override
	public boolean isFailed(){
		return false;
	}

	/**
	 * True only for cells built from a real chat message; BaseMessageCell overrides it.
	 */
	public boolean isMessageCell() {
		return false;
	}
}
