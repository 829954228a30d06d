/*
 * Lets a signed-in user toggle hidden profile settings kept in a ProfileUpdate editor, which
 * arrives as JSON in the "profileEditor" extra. onCreate loads that editor, binds the preference
 * widgets by key and copies the editor's values into them; the features value lives only in a
 * field until it is saved. Leaving through the home button or the back key runs saveSettings. It
 * writes back each control that differs from the editor and, if any did, relaunches the root
 * settings screen in a fresh task carrying the edited profile. The Clear Travel Pal Guide button
 * works separately, through an asynchronous callback.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvitor.android.common.ui.preferences.AdvancedPreferenceButton;
import com.zenvitor.android.common.ui.preferences.AdvancedSwitchPreference;
import com.zenvitor.android.common.ui.preferences.AdvancedTextPreference;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.PreferenceRootSettingsIntent;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.travel.guide.GuideLauncher;
import com.zenvitor.travel.android.R;

public class ActivityPreferenceUserSettings extends ActivityPreferenceBase{
	private AdvancedSwitchPreference globalRequestsSwitch, requestsSwitch, filesSwitch,  adminChannelSwitch,
									 invisibleModeSwitch;
	private AdvancedPreferenceButton clearFeaturesButton, clearTpGuideButton;
	private AdvancedTextPreference serverTypePreference;
	/**
	 * Working copy of the editor's features value: loadSettings sets it, the Clear Features button
	 * zeroes it, and only saveSettings compares it with the editor, so a clear has no effect until
	 * the user leaves the screen.
	 */
	private int features;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		addPreferencesFromResource(R.xml.activity_user_settings);
		final int padding = (int)ProgramHelper.getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.preference_settings_padding);
		((ViewGroup)findViewById(android.R.id.list).getParent()).setPadding(padding, 0, padding, 0);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Without a current account the screen closes before the editor is loaded or any
		// preference is bound.
		if (SessionManager.getCurrentAccount() == null){
			finish();
			return;
		}
		
		// Any exception while loading the JSON extra closes the screen, so bindPreferences and
		// loadSettings run only after the load did not throw.
		try {
			ProfileUpdate	holder = getHolder();
			if (holder != null)
				holder.loadFromJsonString(getIntent().getStringExtra("profileEditor"));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			finish();	
			return;
		}

		bindPreferences();
		loadSettings();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// When something changed, saveSettings has already started the root screen and
	        	// finished, so this finish only covers the unchanged case.
	        	if (!saveSettings())
	        		finish();
				return true;
	    }
	    return false;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed only when saveSettings found a change and already navigated away;
		// otherwise the default back handling closes the screen.
		boolean isHandled = (keyCode == KeyEvent.KEYCODE_BACK ? saveSettings() : false);
		return isHandled || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		AnalyticsTracker.logEvent("Show Settings Hidden User");
	}

	/**
	 * Each key must exist in activity_user_settings, since loadSettings and saveSettings use these
	 * fields without null checks.
	 */
	private void bindPreferences() {
		adminChannelSwitch = (AdvancedSwitchPreference)findPreference("switchAdminChanel");
		
		clearTpGuideButton = (AdvancedPreferenceButton)findPreference("btnClearTpGuide");

		invisibleModeSwitch = (AdvancedSwitchPreference)findPreference("switchInvisibleMode");

		globalRequestsSwitch = (AdvancedSwitchPreference)findPreference("switchGlobalRequests");

		requestsSwitch = (AdvancedSwitchPreference)findPreference("switchRequests");
		
		filesSwitch = (AdvancedSwitchPreference)findPreference("switchFiles");

		serverTypePreference = (AdvancedTextPreference)findPreference("serverType");
		clearFeaturesButton = ((AdvancedPreferenceButton)findPreference("btnClearFeatures"));
		clearFeaturesButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				features = 0;
				return true;
			}
		});
		
		clearTpGuideButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ProfileContainer profileContainer = getProfile();
				ProfileContext profileContext = profileContainer == null ? null : profileContainer.getProfile();
				// Without a loaded profile the click does nothing but is still reported as
				// handled.
				if (profileContext != null){
					// The button stays disabled until the callback or the catch block re-enables
					// it, which blocks a second request while one is running.
					clearTpGuideButton.setEnabled(false);
					try {
						GuideLauncher.instance.checkAuthStatus(profileContext, new GuideLauncher.GuideCallback() {
							@Override
							public void onResult(boolean result) {
								if (result)
									Toast.makeText(ProgramHelper.getContext(), "Operation 'Clear Travel Pal Guide' completed success.", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
								
								clearTpGuideButton.setEnabled(true);
							}
						});
					} catch (Exception ex)
					{
						Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
						AppLogger.logUntaggedError(ex);
						clearTpGuideButton.setEnabled(true);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Copies the editor into the controls; if getCachedHolder returns null, the controls keep
	 * their resource defaults and features stays 0.
	 */
	private void loadSettings(){
		ProfileUpdate profileEditor = getCachedHolder();
		if (profileEditor != null){
			serverTypePreference.setValue(SessionManager.getSessionToken());
			globalRequestsSwitch.setChecked(profileEditor.isGlobalRequests());
			features = profileEditor.getFeatures();
			// Any positive admin channel shows as checked, e.g. a stored 2 shows checked, and on
			// save 2 is compared against 1, so it is rewritten as 1 even if the switch was
			// untouched.
			adminChannelSwitch.setChecked(profileEditor.getAdminChannel() > 0);
			requestsSwitch.setChecked(profileEditor.isRequests());
			filesSwitch.setChecked(profileEditor.isFiles());

			// 256 is the invisible mode flag
			invisibleModeSwitch.setChecked(ProfileHelper.hasFlags((ProfileAccessor) profileEditor, 256));
		}
	}
	
	/**
	 * Returns true only when at least one value differed; in that case the root settings screen
	 * has already been started and this activity finished, so callers must not finish again.
	 */
	private boolean saveSettings(){
		boolean isChanged = false;
		ProfileUpdate profileEditor = getCachedHolder();
		if (profileEditor != null){
			if (profileEditor.getAdminChannel() != (adminChannelSwitch.isChecked() ? 1 : 0)){
				profileEditor.setAdminChannel(adminChannelSwitch.isChecked() ? 1 : 0);
				Toast.makeText(ProgramHelper.getContext(), "Please restart App to see changes!", Toast.LENGTH_LONG).show();
				isChanged = true;
			}

			if (profileEditor.getFeatures() != features){
				profileEditor.setFeatures(features);
				isChanged = true;
			}
			
			if (profileEditor.isGlobalRequests() != globalRequestsSwitch.isChecked()){
				profileEditor.setGlobalRequests(globalRequestsSwitch.isChecked() ? 1 : 0);
				isChanged = true;
			}
			
			if (profileEditor.isRequests() != requestsSwitch.isChecked()){
				profileEditor.setRequests(requestsSwitch.isChecked() ? 1 : 0);
				isChanged = true; 
			} 
			
			
			if (profileEditor.isFiles() != filesSwitch.isChecked()){
				profileEditor.setFiles(filesSwitch.isChecked() ? 1 : 0);
				isChanged = true;
			}
		
			// Uses the same flag test that loadSettings used to set the switch, so an untouched
			// switch never counts as a change.
			if (ProfileHelper.hasFlags((ProfileAccessor) profileEditor, 256) != invisibleModeSwitch.isChecked()){
				profileEditor.setInvisibleMode(invisibleModeSwitch.isChecked() ? 1 : 0);
				isChanged = true;
			}
			
			// On any change, the find-pals list is marked for a forced refresh and the root
			// settings screen starts in a cleared task with the edited profile, replacing this
			// screen and the task below it.
			if (isChanged){
				AppConfig.instance.getUserSettings().setForceFindPals(true);
				PreferenceRootSettingsIntent intent = new PreferenceRootSettingsIntent(this);
				intent.setInitiator(ActivityPreferenceUserSettings.class.getSimpleName());
				intent.setProfileEditor(profileEditor);
				Intent intentB = intent.getIntent();
				intentB.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				this.startActivity(intentB);
				this.finish();
			}
		}
		return isChanged;
	}
}
