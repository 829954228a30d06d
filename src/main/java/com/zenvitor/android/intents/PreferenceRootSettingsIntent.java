/*
 * Wraps an Intent for the root settings screen with an initiator string and an optional profile
 * editor. The editor crosses the intent as JSON text: setProfileEditor serializes it with
 * toJsonString, and the receiver calls applyProfileEditor to load that text into its own
 * ProfileUpdate instance.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.ui.activities.ActivityPreferenceRootSettings;

/**
 * كلاس منشئ نية إعدادات الجذر
 */
public class PreferenceRootSettingsIntent extends BaseIntent {
	public PreferenceRootSettingsIntent(Context context) {
		super(context);
	}

	public PreferenceRootSettingsIntent(Intent intent) {
		super(intent);
	}
	
	@Override
	protected Class getTargetClass() {
		return ActivityPreferenceRootSettings.class;
	}

	@Override
	public String getAction() {
		return null;
	}

	public PreferenceRootSettingsIntent setInitiator(String initiator) {
		this.requireIntent().putExtra("initiator", initiator);
		return this;
	}

	public String getInitiator() {
		return this.requireIntent().getStringExtra("initiator");
	}			
	
	public boolean hasProfileEditor() {
		// True when the profileEditor extra exists, whatever its value.
		return this.requireIntent().hasExtra("profileEditor");
	}		
	
	public PreferenceRootSettingsIntent setProfileEditor(ProfileUpdate profileEditor) {
		this.requireIntent().putExtra("profileEditor", profileEditor.toJsonString());
		return this;
	}
	
	public void applyProfileEditor(ProfileUpdate profileEditor) {
		// Loads the JSON into the caller's object in place instead of returning a new one; when
		// the extra is absent the object is left exactly as it was.
		if (this.requireIntent().hasExtra("profileEditor"))
		{
			String value = this.requireIntent().getStringExtra("profileEditor");
			profileEditor.loadFromJsonString(value);
		}
	}
}
