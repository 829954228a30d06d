/*
 * Reads a chat message attachment's emotype value as a duration, using the message and controller
 * kept by MediaItemHolder.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.servers.chat.ChatMessage;
import com.zenvitor.android.servers.chat.InputController;

public class DurationItem extends MediaItemHolder<Object>{
	public DurationItem(ChatMessage mediaSource, InputController server) {
		super(mediaSource, server);
	}
	
	public int getDuration() {
		return getMediaSource().getAttachment(false).getEmotype();
	}
}
