/*
 * Base activity that resolves the signed-in account from SessionManager on first use and offers
 * shortcuts to parts of its profile. getAccount caches the account in a volatile field, and most
 * shortcut getters go through getProfile and return null when the account or its profile is
 * absent. A session wrapper built from the account details is cached until loadSession(true)
 * rebuilds it. Attached HPFragment instances receive the account, and showProgress and
 * dismissProgress manage one non-cancelable spinner dialog held in progressDialog.
 */
package com.zenvitor.android.ui.activities;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.entities.entries.EntryManager;
import com.zenvitor.android.entities.profile.ProfileComponents;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.module.moments.counters.MomentChangeNotifier;
import com.zenvitor.android.phrasesync.PhraseSyncRegistry;
import com.zenvitor.android.servers.chat.ChatNotifier;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class HPActivityBase extends ActivityAppCompatBase {

    private volatile ProfileContainer account;
    private volatile ProfileUpdate cachedSession;
    private DialogContainer progressDialog;

    public ProfileContainer getAccount() {
        // Lazy and unsynchronized: if getApi returns null the field stays null and the lookup
        // repeats on the next call.
        if (account == null)
            account = SessionManager.getApi();
        return account;
    }

    protected final ChatSettings getLocalStore() {
        // Unlike the other shortcuts this does not check getProfile for null, so it needs a
        // profile to be present.
        return getProfile().getLocation();
    }

    protected final ProfileUpdate getSession() {
        return loadSession(false);
    }

    protected synchronized ProfileUpdate loadSession(boolean reload) {
        // Built once from getAccountInfo and reused, and reload set to true forces a rebuild. The
        // method is synchronized, so a second caller waits and then sees the cached value.
        if (cachedSession == null || reload)
            cachedSession = SessionManager.wrapItem(getAccountInfo());
        return cachedSession;
    }

    protected final boolean isSessionValid(ProfileUpdate model) {
        return SessionManager.updateItem(model);
    }

    protected final ProfileDetails getAccountInfo() {
        // Requires getAccount to return a non-null account.
        return getAccount().getDetails();
    }

    protected final AppConfig getAppDataProvider() {
        return AppConfig.instance;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Errors from handing the account to a fragment are logged instead of propagating out of
        // the attach callback.
        try {
            if (fragment instanceof HPFragment) {
                HPFragment f = (HPFragment)fragment;
                f.setSession(getAccount());
            }
        }catch(Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /*** Shortcuts ***/

    protected final ProfileContext getProfile() {
        ProfileContainer account = getAccount();
        return account == null ? null : account.getProfile();
    }

    protected final MomentChangeNotifier getMoments() {
        return getProfile() == null ? null : getProfile().getMomentsCache();
    }

    protected final ChatNotifier getServerApi() {
        return getProfile() == null ? null : getProfile().getSocketServer();
    }

    protected final EntryManager getUserExtras() {
        ProfileContext profile = getProfile();
        return profile == null ? null : profile.getEntityCache();
    }

    protected final ProfileComponents getUserDetails() {
        ProfileContext profile = getProfile();
        return profile == null ? null : profile.getSettings();
    }

    protected final String getAccountKey() {
        ProfileContext profile = getProfile();
        return profile == null ? null : profile.getId();
    }

    protected final PhraseSyncRegistry getPreferences() {
        return getProfile() == null ? null : getProfile().getHttpCache();
    }

    /*** Customization ***/

    @Override
    protected void resetLanguage() {
        AppLanguageHelper.applyUserLanguage(getProfile());
    }

    @Override
    protected void initTracking() {
        AnalyticsTracker.setupAnalytics(getAccount(), this);
    }

    protected String getUserName() {
        return getProfile() != null ? getProfile().getDispatcher().getCode() : null;
    }

    @Override
    protected boolean canContinue() {
        // Reads SessionManager directly rather than the cached field, so the check reflects the
        // current account.
        ProfileContainer account = SessionManager.getApi();
        return account != null && account.getProfile() != null;
    }

	protected DialogContainer createProgressDialog() {
        DialogExtended progressDialog = new DialogExtended(this, R.style.dialogBackWhiteTransparency);
        View view = LayoutInflater.from(this).inflate(R.layout.tp_layout_progress_sprite, null);
        View imgProgress = view.findViewById(R.id.view);
		// One full turn about the view's centre every 1500 ms, at constant speed, repeated without
		// end.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(1500);
		imgProgress.setAnimation(rotateAnimation);
        progressDialog.setContentView(view);
        // Neither the back key nor outside taps close it; it stays until it is dismissed in code.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        DialogContainer dc = new DialogContainer(progressDialog);
        // Shown before returning, and showProgress stores the result in progressDialog.
        dc.show();
        return dc;
    }

	public void dismissProgress(){
		// progressDialog is null before the first showProgress, so a call made before then does
		// nothing.
		if (progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Each call dismisses the dialog already shown, then creates and shows a new one.
	 */
	public void showProgress(){
		dismissProgress();
		progressDialog = createProgressDialog();
	}
}
