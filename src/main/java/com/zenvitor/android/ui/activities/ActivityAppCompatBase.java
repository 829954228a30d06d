/*
 * Base for app-compat screens that runs shared lifecycle work: a splash redirect, analytics
 * sessions, push notification hooks, language, maintenance checks and a TimedAction started in
 * onStart and stopped in onStop. onCreate, onStart and onResume each first call
 * redirectToSplashIfNeeded and skip the rest of their work when the activity is finishing.
 * Subclasses change this behaviour by overriding canContinue, createFullScreenProgress,
 * createServerClient and the protected setup methods.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.facebook.FacebookSdk;
import com.zenvitor.android.ProgramController;
import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.notification_bar.DecoratorNotificationBar;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.OTFMessageHandler;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.hosting.TimedAction;

public abstract class ActivityAppCompatBase extends AppCompatActivity {
    /**
     * Static, so the Facebook SDK is initialized once per process across all subclasses; it is set
     * only after sdkInitialize returns, so a call that throws is retried on the next onCreate.
     */
    private static boolean facebookInitialized = false;
    /**
     * Created lazily by getServerClient from createServerClient and reused for every start and
     * stop.
     */
    private TimedAction serverClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectToSplashIfNeeded();
        if (!isFinishing()) {
            applyNotificationBar();
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            initTracking();
            initFacebook();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        redirectToSplashIfNeeded();
        if (!isFinishing()) {
            initTracking();
            AnalyticsTracker.startApp(this);
            startServerClient();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        redirectToSplashIfNeeded();
        if (!isFinishing()) {
            AnalyticsTracker.enableTracking();

            resetLanguage();
            getController().setCurrentActivity(this);
            // A failure from the push hook on resume is logged, not thrown; onPause calls the
            // matching hook without a guard.
            try {
                JPushInterface.onResume(this);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
            initAuthorize();
            OTFMessageHandler.instance.showNextMessage();
        }
    }

    private void redirectToSplashIfNeeded() {
        if (!canContinue()) {
            Intent intent = new Intent(this, ActivitySplash.class);
            // Together these flags clear the current task, so the splash screen starts with no
            // other activities beneath it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // finish makes isFinishing true, and the lifecycle callbacks check that to skip their
            // setup.
            finish();
        }
    }

    protected void applyNotificationBar() {
        DecoratorNotificationBar.applyStatusBar(this, getWindow());
    }

    protected void initTracking() {
        AnalyticsTracker.setupAnalytics(null, this);
    }

    private void initFacebook() {
        try {
            if (!facebookInitialized) {
                FacebookSdk.sdkInitialize(getApplicationContext());
                facebookInitialized = true;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    protected ProgramController getController() {
        return (ProgramController)this.getApplication();
    }

    /**
     * By default every screen may run; a subclass returning false is sent to ActivitySplash from
     * each of onCreate, onStart and onResume.
     */
    protected boolean canContinue() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ProgramHelper.getProgramController().getPermissionExecutor().handlePermissionsResult(this, requestCode, permissions, grantResults);
    }

    protected void resetLanguage() {
        AppLanguageHelper.applyUserLanguage(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.disableTracking();

        // Cleared on pause so the controller does not keep a paused activity as current; onResume
        // sets it again.
        getController().setCurrentActivity((Activity)null);
        JPushInterface.onPause(this);
        hideKeyboard();
    }

    protected void hideKeyboard() {
        try {
            View focusedView = this.getCurrentFocus();
            if(focusedView != null) {
                InputMethodManager inputManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.endSession();
        // The client is stopped here even when onStart skipped starting it because the activity
        // was finishing.
        getServerClient().stop();
    }

    protected void startServerClient() {
        getServerClient().start();
    }

    public final void showProgress(boolean show) {
        showProgressView(show, null);
    }

    public final void showProgressView(boolean show, View formView) {
        IFullScreenProgress progress = createFullScreenProgress();
        // With the default null from createFullScreenProgress, showProgress and showProgressView
        // do nothing.
        if (progress != null)
            progress.show(show, formView);
    }

    protected IFullScreenProgress createFullScreenProgress() {
        return null;
    }

    /**
     * Synchronized so that two concurrent callers cannot each create a client.
     */
    private synchronized TimedAction getServerClient() {
        if (serverClient == null)
            serverClient = createServerClient();
        return serverClient;
    }

    protected TimedAction createServerClient() {
        return TimedAction.NOOP;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the intent that
        // first started the activity.
        setIntent(intent);
    }

    protected void initAuthorize() {
        MaintenanceChecker.checkMaintenance();
    }
}
