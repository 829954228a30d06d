/*
 * Exposes a list of string key/value pairs together with an IMessage chat content object.
 */
package com.zenvitor.android.messages;

import android.util.Pair;

import com.zenvitor.chat.state.IMessage;

import java.util.List;

public interface KeyValueSource {
	List<Pair<String, String>> getEntries();

    IMessage getChatContent();
}
