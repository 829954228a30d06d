/*
 * Runs a blocking housekeeping UpdateTask while a spinner shows, then restarts the app at
 * ActivitySplash. onResume resets the screen and starts the task once, keeping it in
 * housekeepingTask until it completes. On success, the result handler logs analytics, sends a
 * local "ActionMaintenance" broadcast and launches the splash screen in a cleared task with the
 * original "What" extras plus session details. The back key is swallowed so the screen cannot be
 * left while the task runs.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.authorize.AuthorizeSession;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ServerState;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.update_install_protocol.UpdateTask;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityHouseKeeping extends ActivityAppCompatBase {
	private TextView descriptionView;
	private TextView titleView;
	private ImageView iconView;
	private TextView tryAgainButton;
	private TextView logoutButton;
    private TextView updateButton;
	private View progressContentPanel;
	private ControlSpriteAnimator progressContentSpinner;
	private View progressPanel;
	private ControlSpriteAnimator progressSpinner;
    /**
     * Non-null while a run is in flight; onResume starts a new run only when this is null, and
     * handleResult nulls it.
     */
    private UpdateTask housekeepingTask;
    /**
     * Bundle from the "What" extra, null when absent; handed on to the splash screen.
     */
    private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_housekeeping, null);
        bindViews(view);
        setContentView(view);

        Intent i = getIntent();
        extras = i.getBundleExtra("What");
	}

    /**
     * Left empty, so this screen adds no work in the base class's authorize hook.
     */
    @Override
    protected void initAuthorize() {

    }

    @Override
	protected void onResume() {
		super.onResume();

		// Try again is hidden and its listener cleared on every resume.
		tryAgainButton.setVisibility(View.GONE);
		tryAgainButton.setOnClickListener(null);

		// Starts the content spinner before the task is started.
		redirectToSplashIfNeeded();

		titleView.setText(ProgramHelper.getString(R.string.housekeeping_in_progress));
		descriptionView.setText(ProgramHelper.getString(R.string.housekeeping_about));
		iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_house_cleaning));

		logoutButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);

        // The session is captured before the task runs, so the splash screen gets the session as
        // it was at this resume.
        final AuthorizeSession authorizeInfo = SessionManager.buildAuthorizeInfo();

        if (housekeepingTask == null) {
            // The protocol is read before the task, so the analytics key pairs the old and new
            // values, e.g. "Do 3-4" when the task moved it from 3 to 4.
            final int previousProtocol = AppConfig.instance.getInstallationProtocol();
            housekeepingTask = new UpdateTask() {
                @Override
                protected void onPostExecute(Boolean result) {
                    handleResult(result);
                }

                protected void handleResult(Boolean result) {
                    // Calls the base onPostExecute, because the override above replaces it.
                    super.onPostExecute(result);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put(String.format("Do %s-%s", String.valueOf(previousProtocol), String.valueOf(AppConfig.instance.getInstallationProtocol())), result ? "Success" : "Failed");
                    AnalyticsTracker.logEventWithParams("Action Housekeeping", map);

                    // Cleared on success and failure alike; after a failure the screen keeps its
                    // spinner and the next onResume starts a fresh run.
                    housekeepingTask = null;
                    // Skips the redirect when the activity is already finishing.
                    if (result && !ActivityHouseKeeping.this.isFinishing()) {
                        Bundle message = new Bundle();
                        message.putString("Maintenance", MaintenanceRule.a.toString());
                        final Intent notifyIntent = new Intent().setAction("ActionMaintenance").putExtras(message);
                        // LocalBroadcastManager delivers only to receivers registered in this app
                        // process.
                        LocalBroadcastManager.getInstance(ActivityHouseKeeping.this).sendBroadcast(notifyIntent);

                        final Intent intentSplash = new Intent(ActivityHouseKeeping.this, ActivitySplash.class);

                        // A launch without "What" still gets a bundle to carry the session info.
                        if (extras == null)
                            extras = new Bundle();
                        putSessionInfo(extras, authorizeInfo);
                        intentSplash.putExtras(extras);
                        // CLEAR_TASK with NEW_TASK makes the splash screen the root of a fresh
                        // task, discarding this screen and anything beneath it.
                        intentSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentSplash);
                        finish();
                    }
                }
            };
            housekeepingTask.executeOnExecutor(ThreadPools.executor);
        }
	}

	private void bindViews(View view) {
		descriptionView = (TextView) view.findViewById(R.id.textView);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		iconView = (ImageView) view.findViewById(R.id.img);
		// --- Buttons --- //
		tryAgainButton = (TextView) view.findViewById(R.id.btnTryAgain);
		logoutButton = (TextView) view.findViewById(R.id.btnLogout);
        updateButton = (TextView) view.findViewById(R.id.btnUpdate);

		progressContentPanel = view.findViewById(R.id.pnlProgressContent);
		// Both progress panels start hidden; redirectToSplashIfNeeded later reveals the content
		// panel.
		progressContentPanel.setVisibility(View.GONE);
		progressContentSpinner = (ControlSpriteAnimator) progressContentPanel.findViewById(R.id.progressContent);
		progressContentSpinner.setProgressStyle(LoadingStyle.createDefault());
		// This panel's id comes from the common module's R class, not the app's.
		progressPanel = view.findViewById(com.zenvitor.android.common.R.id.pnlProgress);
		progressPanel.setVisibility(View.GONE);
		progressSpinner = (ControlSpriteAnimator) progressPanel.findViewById(R.id.progress);
		progressSpinner.setProgressStyle(LoadingStyle.createDefault());
	}

	private void putSessionInfo(Bundle extras, AuthorizeSession authorizeInfo) {
		// Always marks that housekeeping ran, even with no session.
		extras.putBoolean("prevHouseKeeping", true);
		if (authorizeInfo != null){
			String userId = authorizeInfo.getToken();
			ServerState sessionInfo = authorizeInfo.getSessionInfo();
			// The "userId" key gets the session's getToken value and "token" gets the
			// ServerState's getUrl value; both are skipped unless session info exists and the
			// token is non-empty.
			if (sessionInfo != null && userId != null && !TextUtils.isEmpty(userId.toString())) {
				extras.putString("userId", userId);
				extras.putString("token", sessionInfo.getUrl());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so housekeeping cannot be left midway; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Shows and starts the content progress spinner if it is hidden
	private void redirectToSplashIfNeeded() {
		// Checking for GONE keeps repeated resumes from restarting the animation.
		if (progressContentPanel.getVisibility() == View.GONE) {
			progressContentPanel.setVisibility(View.VISIBLE);
			progressContentSpinner.setVisibility(View.VISIBLE);
			progressContentSpinner.startAnimation();
		}
	}
}
