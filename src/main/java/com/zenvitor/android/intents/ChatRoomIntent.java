/*
 * Wraps an Intent for the chat room screen, carrying the chat id, message, chat type, user,
 * notification-launch flag and share data as extras. Senders write them through the setters, the
 * receiver reads them back, and the remove methods strip the message and share keys from the
 * wrapped intent.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.ui.activities.ActivityChatRoom;

/**
 * كلاس منشئ نية غرفة الدردشة
 */
public class ChatRoomIntent extends BaseIntent {
	public ChatRoomIntent(Context context) {
		super(context);
	}

	public ChatRoomIntent(Intent intent) {
		super(intent);
	}

	@Override
	protected Class getTargetClass() {
		return ActivityChatRoom.class;
	}

	@Override
	public String getAction() {
		return null;
	}
	
	public void setUser(ProfileView user) {
		// The profile is stored as its toString text, and a null user throws NullPointerException
		// here.
		this.requireIntent().putExtra("User", user.toString());
	}

	public void setChatId(String value) {
		this.requireIntent().putExtra("ChatId", value);
	}

	public String getChatId() { return this.requireIntent().getStringExtra("ChatId"); }

	public void setMessage(String value) {
		this.requireIntent().putExtra("Message", value);
	}

	public int getShareType() {
		// Returns 0 when no share type is stored, which includes the state after
		// removeShareExtras.
		return this.requireIntent().getIntExtra("ShareType", 0);
	}

	public String getMessage() {
		return this.requireIntent().getStringExtra("Message");
	}

	public void setChatType(int value) {
		this.requireIntent().putExtra("ChatType", value);
	}

	public int getChatType() {
		return this.requireIntent().getIntExtra("ChatType", 0);
	}

	public boolean isLaunchFromNotify()
	{
		return this.requireIntent().getBooleanExtra("launchFromNotify", false);
	}

	public void setLaunchFromNotify(boolean val) {
		this.requireIntent().putExtra("launchFromNotify", val);
	}

	public Bundle getExtras() {
		// getExtras gives null when the intent holds no extras at all.
		Bundle bundle = this.requireIntent().getExtras();
		return bundle;
	}

	public void removeMessage() {
		this.requireIntent().removeExtra("Message");
	}

	public void  removeShareExtras(){
		// Both share keys are removed together, so a later getShareType reads the default 0.
		this.requireIntent().removeExtra("ShareType");
		this.requireIntent().removeExtra("ShareData");
	}
	public PoiInfo getPoiInfo() {
		// Reads the poiInfo extra as text and converts it into a PoiInfo through
		// ResponseHelpter.getObject.
		return ResponseHelpter.getObject(this.requireIntent().getStringExtra("poiInfo"), PoiInfo.class);
	}
}
