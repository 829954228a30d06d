/*
 * Wraps an Intent for the ringing call screen, carrying the talk type, call guid, chat id,
 * incoming flag, limit and caller profile as extras. The profile travels as its toString text and
 * getUser rebuilds it with ProfileFactory.parseProfile, so that text form and the parser must stay
 * in step.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.agora.ActivityRinging;
import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;

/**
 * كلاس منشئ نية الرنين عبر VoIP
 */
public class RingingIntent extends BaseIntent {

	public RingingIntent(Context context) {
		super(context);
	}

	public RingingIntent(Intent intent) {
		super(intent);
	}
	
	@Override
	protected Class getTargetClass() {
		return ActivityRinging.class;
	}

	@Override
	public String getAction() {
		return null;
	}
	
	public void setTalkType(int talkType) {
		this.requireIntent().putExtra("talkType", talkType);
	}
	
	public int getTalkType() {
		// Defaults to 2 when no talk type was set.
		return this.requireIntent().getIntExtra("talkType", 2);
	}
	
	public void setGuid(String guid) {
		this.requireIntent().putExtra("guid", guid);
	}
	
	public String getGuid() {
		return this.requireIntent().getStringExtra("guid");
	}
	
	public void setChatId(int chatId) {
		this.requireIntent().putExtra("chatId", chatId);
	}
	
	public int getChatId() {
		return this.requireIntent().getIntExtra("chatId", 0);
	}
	
	public void setIncoming(boolean value) {
		this.requireIntent().putExtra("isIncoming", value);
	}
	
	public boolean isIncoming() {
		return this.requireIntent().getBooleanExtra("isIncoming", false);
	}

	public void setUser(ProfileView user) {
		// A null user writes nothing, so any User extra already present stays in place.
		if (user != null)
			this.requireIntent().putExtra("User", user.toString());
	}

	public ProfileView getUser() {
		ProfileView profile = null;
		try {
			// With no extras at all, getExtras returns null and the call throws; that and any
			// parse failure are logged and end as a null result.
			profile = ProfileFactory.parseProfile(this.requireIntent().getExtras().getString("User"));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return profile;
	}

	public void setLimit(int value) {
		this.requireIntent().putExtra("limit", value);
	}

	public Integer getLimit() {
		// The int, 0 by default, is boxed to Integer, so the result is never null.
		return this.requireIntent().getIntExtra("limit", 0);
	}
}
