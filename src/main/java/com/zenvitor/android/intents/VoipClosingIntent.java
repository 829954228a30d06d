/*
 * Wraps an Intent for the call closing screen with a text and the peer profile. setUser stores the
 * profile as its toString text, and getUser parses it back through ProfileFactory.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.agora.ActivityVoipClosing;
import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;

/**
 * كلاس منشئ نية إغلاق مكالمة VoIP
 */
public class VoipClosingIntent extends BaseIntent {
	public VoipClosingIntent(Context context) {
		super(context);
	}

	public VoipClosingIntent(Intent intent) {
		super(intent);
	}
	
	@Override
	protected Class getTargetClass() {
		return ActivityVoipClosing.class;
	}

	@Override
	public String getAction() {
		return null;
	}
	
	public void setText(String text) {
		this.requireIntent().putExtra("text", text);
	}	
	
	public String getText() {
		return this.requireIntent().getStringExtra("text");
	}
	
	public void setUser(ProfileView user) {
		// A null user is skipped, so no User extra is written.
		if (user != null)
			this.requireIntent().putExtra("User", user.toString());
	}
	
	public ProfileView getUser() {
		ProfileView profile = null;
		try {
			// Exceptions, including the one from a null extras Bundle, are logged and turn into a
			// null return.
			profile = ProfileFactory.parseProfile(this.requireIntent().getExtras().getString("User"));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return profile;
	}
}
