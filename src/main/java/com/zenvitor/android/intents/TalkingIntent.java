/*
 * Wraps an Intent for the talking call screen, carrying the own and friend talk types, the camera,
 * microphone, speaker and incoming flags, the call guid, limit, chat id and peer profile as
 * extras. Setters write each value under a fixed key and the call screen reads them back with the
 * defaults shown. The profile crosses as its toString text and is rebuilt with
 * ProfileFactory.parseProfile.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.agora.ActivityTalking;
import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;

/**
 * كلاس منشئ للنية الحوار عبر VoIP
 */
public class TalkingIntent extends BaseIntent {
	public TalkingIntent(Context context) {
		super(context);
	}

	public TalkingIntent(Intent intent) {
		super(intent);
	}
	
	@Override
	protected Class getTargetClass() {
		return ActivityTalking.class;
	}

	@Override
	public String getAction() {
		return null;
	}		
	
	public void setTalkType(int talkType) {
		this.requireIntent().putExtra("talkType", talkType);
	}
	
	public int getTalkType() {
		// Defaults to 0 here, while the ringing intent uses 2 for the same key.
		return this.requireIntent().getIntExtra("talkType", 0);
	}
	
	public void setFriendTalkType(int friendTalkType) {
		this.requireIntent().putExtra("friendTalkType", friendTalkType);
	}
	
	public int getFriendTalkType() {
		return this.requireIntent().getIntExtra("friendTalkType", 0);
	}
	
	public void setFacingCam(boolean isFacingCam) {
		this.requireIntent().putExtra("isFacingCam", isFacingCam);
	}
	
	public boolean isFacingCam() {
		// Defaults to true, as do isMicEnabled and isSpeakerOut, so an intent with none of the
		// three set reads all of them as true.
		return this.requireIntent().getBooleanExtra("isFacingCam", true);
	}		
	
	public void setMicEnabled(boolean isMicEnabled) {
		this.requireIntent().putExtra("isMicEnabled", isMicEnabled);
	}
	
	public boolean isMicEnabled() {
		return this.requireIntent().getBooleanExtra("isMicEnabled", true);
	}			
	
	public void setIncomingCall(boolean isIncomingCall) {
		this.requireIntent().putExtra("isIncomingCall", isIncomingCall);
	}
	
	public boolean isIncomingCall() {
		return this.requireIntent().getBooleanExtra("isIncomingCall", false);
	}				
	
	public void setSpeakerOut(boolean isSpeakerOut) {
		// The key is spelled isSpeackerOut, and the setter and getter must keep that exact string
		// to match.
		this.requireIntent().putExtra("isSpeackerOut", isSpeakerOut);
	}
	
	public boolean isSpeakerOut() {
		return this.requireIntent().getBooleanExtra("isSpeackerOut", true);
	}					
	
	public void setGuid(String guid) {
		this.requireIntent().putExtra("guid", guid);
	}
	
	public String getGuid() {
		return this.requireIntent().getStringExtra("guid");
	}
	public void setLimit(int value) {
		this.requireIntent().putExtra("limit", value);
	}

	public Integer getLimit() {
		// Boxed from an int with default 0, so the result is never null.
		return this.requireIntent().getIntExtra("limit", 0);
	}
	
	public void setChatId(int chatId) {
		this.requireIntent().putExtra("chatId", chatId);
	}
	
	public int getChatId() {
		return this.requireIntent().getIntExtra("chatId", 0);
	}

	public void setUser(ProfileView user) {
		// A null user is ignored, keeping any User extra already present.
		if (user != null)
			this.requireIntent().putExtra("User", user.toString());
	}

	public ProfileView getUser() {
		ProfileView profile = null;
		try {
			// A null extras Bundle or a parse failure throws here, is logged, and leaves the
			// result null.
			profile = ProfileFactory.parseProfile(this.requireIntent().getExtras().getString("User"));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return profile;
	}
}
