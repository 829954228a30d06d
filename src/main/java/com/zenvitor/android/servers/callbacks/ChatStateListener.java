package com.zenvitor.android.servers.callbacks;

import android.os.Bundle;

/**
 * Receives the "ChatStateChanged" broadcasts routed by ChatStateReceiver: a change of the whole
 * state, a change of one chat, or an update of one chat's messages.
 */
public interface ChatStateListener {
	public void onGlobalChange(Bundle extras);

	public void onChatChange(String chatId, Bundle extras);

	public void onChatUpdate(String chatId, Bundle extras);
}
