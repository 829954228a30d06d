/*
 * Shows a hidden root settings screen with three buttons that open the developer settings, the
 * signed-in user's settings and the automated tests. onCreate reads the launching intent and, when
 * an account is signed in, applies its profile editor to the holder, then binds the buttons and
 * attaches their listeners. Back and Up both go through navigateBackIfNeeded, which reopens
 * navigation settings on a fresh task when the screen was launched from user or navigation
 * settings.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvitor.android.common.ui.preferences.AdvancedPreferenceButton;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.intents.PreferenceRootSettingsIntent;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

public class ActivityPreferenceRootSettings extends ActivityPreferenceBase {

    private AdvancedPreferenceButton appSettingsButton;
    private AdvancedPreferenceButton userSettingsButton;
    private AdvancedPreferenceButton automatedTestsButton;
    private String sourceActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        addPreferencesFromResource(R.xml.activity_root_settings);

        // Horizontal padding around the preference list.
        int horizontalPadding = (int)ProgramHelper.getAppContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.preference_settings_padding);
        ((ViewGroup)findViewById(android.R.id.list).getParent()).setPadding(horizontalPadding, 0, horizontalPadding, 0);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        PreferenceRootSettingsIntent preferenceIntent = new PreferenceRootSettingsIntent(getIntent());
        sourceActivityName = preferenceIntent.getInitiator();
        // The editor is applied only when an account is signed in; any exception is logged and the
        // screen still opens.
        if (SessionManager.getCurrentAccount() != null && preferenceIntent.hasProfileEditor()){
            try {
                preferenceIntent.applyProfileEditor(getHolder());
            } catch (Exception ex){
                AppLogger.logUntaggedError(ex);
            }
        }

        bindButtons();
        setButtonListeners();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up reroutes to navigation settings when the initiator calls for it; otherwise it
                // simply closes the screen.
                if (!navigateBackIfNeeded())
                    finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed only when navigateBackIfNeeded restarted navigation settings; every
        // other key, and Back in the plain case, falls through to the default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            handled = navigateBackIfNeeded();
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    private boolean navigateBackIfNeeded(){
        boolean handled = false;
        // Matches the initiator name against the simple class names of two activities; an empty or
        // different initiator returns false and leaves normal back handling in place.
        if (!TextUtils.isEmpty(sourceActivityName) && (sourceActivityName.compareTo(ActivityPreferenceUserSettings.class.getSimpleName()) == 0
                || sourceActivityName.compareTo(ActivityNavigationSettings.class.getSimpleName()) == 0) ){
            Intent targetIntent = new Intent(this, ActivityNavigationSettings.class);
            targetIntent.putExtra("currentProfile", getHolder().getCurrentProfile());
            // NEW_TASK with CLEAR_TASK discards the existing task, so navigation settings becomes
            // its only activity, carrying the current profile under the currentProfile extra.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(targetIntent);
            finish();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Show Settings Hidden Root");
    }

    private void bindButtons() {
        appSettingsButton = (AdvancedPreferenceButton)findPreference("btnAppSettings");
        userSettingsButton = (AdvancedPreferenceButton)findPreference("btnUserSettings");
        automatedTestsButton = (AdvancedPreferenceButton)findPreference("btnAutomatedTests");
    }

    private void setButtonListeners() {
        appSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(ActivityPreferenceRootSettings.this, ActivityPreferenceProgrammerSettings.class);
                startActivity(intent);
                return true;
            }
        });
        userSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens user settings only when the screen manager is not busy and an account is
                // signed in; the holder is passed as a JSON string under the profileEditor extra,
                // and a null holder opens nothing.
                if (!ProgramHelper.getScreenManager().isBusy(true)) {
                    if (SessionManager.getCurrentAccount() != null) {
                        ProfileUpdate profileUpdate = getHolder();
                        if (profileUpdate != null){
                            Intent intent = new Intent(ActivityPreferenceRootSettings.this, ActivityPreferenceUserSettings.class);
                            intent.putExtra("profileEditor", profileUpdate.toJsonString());
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(ActivityPreferenceRootSettings.this, "Cannot open User Settings without User being signed in.", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        automatedTestsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(ActivityPreferenceRootSettings.this, ActivityAutomatedTests.class);
                startActivity(intent);
                return true;
            }
        });
    }
}
