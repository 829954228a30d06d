/*
 * A PreferenceActivity base class that lazily caches the session profile and a ProfileUpdate
 * wrapped around its details. It also ties analytics and the app-wide current-activity reference
 * to the lifecycle callbacks.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenvitor.android.common.ui.notification_bar.DecoratorNotificationBar;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;

public class ActivityPreferenceBase extends PreferenceActivity
{
	private ProfileContainer profile;
	private ProfileUpdate profileHolder;

	/**
	 * Fetched from SessionManager on first use and then reused for the rest of the activity's
	 * life.
	 */
	public ProfileContainer getProfile(){
		if (profile == null) {
			profile = SessionManager.getApi();
		}
		return profile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DecoratorNotificationBar.applyStatusBar(this, getWindow());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.setupAnalytics(getProfile(), this);
	}

	/**
	 * Returns null until getHolder or loadHolder has been called.
	 */
	public ProfileUpdate getCachedHolder(){
		return profileHolder;
	}

	protected final ProfileUpdate getHolder(){
		return loadHolder(false);
	}

	/**
	 * With bForceReload set, the current profile details are wrapped again and replace the cached
	 * holder.
	 */
	protected ProfileUpdate loadHolder(boolean bForceReload){
		if (profileHolder == null || bForceReload)
			profileHolder = SessionManager.wrapItem(getProfileData());
		return profileHolder;
	}

	protected final ProfileDetails getProfileData() {
		return getProfile().getDetails();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AnalyticsTracker.setupAnalytics(getProfile(), this);
		AnalyticsTracker.startApp(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the platform's own handling, the results are forwarded to the shared permission
		// helper.
		ProgramHelper.getInstance().getPermissionHelper().handleResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.enableTracking();
		// Registers this screen as the current activity while it is in the foreground; onPause
		// clears the registration again.
		ProgramHelper.getInstance().setActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.disableTracking();
		ProgramHelper.getInstance().setActivity((Activity)null);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AnalyticsTracker.endSession();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one, not the
        // launch intent.
        setIntent(intent);
    }
}
