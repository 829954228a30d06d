/*
 * Runs ChatLoader.loadChat on an AsyncTask background thread, using the profile and chat type
 * given at construction. The class is abstract, so subclasses supply any handling of the result.
 */
package com.zenvitor.android.loaders;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.chat.ChatRoom;

public abstract class ChatLoadTask  extends AsyncTask<Bundle, Void, ChatRoom> {
	private final ProfileContext profile;
	private final int type;

	@Override
	protected ChatRoom doInBackground(Bundle... data) {
		return runLoad(data);
	}

	protected ChatLoadTask(ProfileContext profile, int chatType) {
		this.type = chatType;
		this.profile = profile;
	}
	

	protected ChatRoom runLoad(Bundle... data) {
		// A fresh ChatLoader is built on every call, so no loader state carries over between runs.
		return new ChatLoader(profile, type).loadChat(data);
	}
}
