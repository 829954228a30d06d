/*
 * Shows a full-screen state for the current rule from MaintenanceChecker: maintenance, upgrade, no
 * internet or session unavailable. When there is no rule, or the rule is ignored, it goes on to
 * ActivityManage instead. Each onResume, and each new intent while resumed, reads the rule again
 * and rebuilds the icon, the texts and the button visibility for that case. The retry, logout and
 * offline buttons start checker or session calls and show a progress panel that hides the buttons
 * until the next rule is drawn. Outside default mode an upgrade rule instead runs an UpdateTask
 * under a housekeeping animation and, on success, broadcasts the default rule.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.IntervalGate;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.FinishIntent;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.update_install_protocol.UpdateTask;
import com.zenvitor.travel.android.R;

public class ActivityMaintenance extends ActivityAppCompatBase {
	
	// Views
	private TextView messageText;
	private TextView titleText;
	private ImageView iconView;
	private TextView retryButton;
	private TextView upgradeButton;
	private TextView logoutButton;
	private View progressPanel;
	private ControlSpriteAnimator progressAnimator;
	private View contentPanel;
	private ControlSpriteAnimator contentAnimator;
	private TextView offlineButton;
	
	// Internal
	private IntervalGate backPressTracker = new IntervalGate();
	/**
	 * True between onResume and onPause, so a new intent redraws only while the activity is in
	 * front; otherwise the next onResume draws the rule.
	 */
	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = this.getLayoutInflater().inflate(R.layout.activity_maintenance, null);
		bindViews(view);
		setContentView(view);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (resumed)
			applyCurrentRule();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		applyCurrentRule();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	private void bindViews(View view) {
		messageText = (TextView)view.findViewById(R.id.textView);
		titleText = (TextView)view.findViewById(R.id.txt_title);
		iconView = (ImageView)view.findViewById(R.id.img);
		retryButton = (TextView)view.findViewById(R.id.btnTryAgain);
		logoutButton = (TextView)view.findViewById(R.id.btnLogout);
		offlineButton = (TextView)view.findViewById(R.id.btnUseOfflineMode);
		upgradeButton = (TextView)view.findViewById(R.id.btnUpdate);

		logoutButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				confirmLogout();
			}
		});

		contentPanel = view.findViewById(R.id.pnlProgressContent);
		// Both animated panels start hidden; showHousekeeping and showProgress reveal them.
		contentPanel.setVisibility(View.GONE);
		contentAnimator = (ControlSpriteAnimator)contentPanel.findViewById(R.id.progressContent);
		contentAnimator.setProgressStyle(LoadingStyle.createDefault());
		
		progressPanel = view.findViewById(com.zenvitor.android.common.R.id.pnlProgress);
		progressPanel.setVisibility(View.GONE);
		progressAnimator = (ControlSpriteAnimator)progressPanel.findViewById(R.id.progress);	
		progressAnimator.setProgressStyle(LoadingStyle.createDefault());

		offlineButton.setOnClickListener(offlineClickListener);
	} 
	
	/**
	 * Overridden with an empty body, so the base class's authorize step does nothing for this
	 * activity.
	 */
	@Override
	protected void initAuthorize() {
	}
	
	@Override
	protected TimedAction createServerClient(){
		ProfileContext profile = getCurrentUser();
		// Without a current profile no session timer is made, and the no-op action is used
		// instead.
		return profile != null ? new SessionTimer(profile) : TimedAction.NOOP;
	}
	
	private void openUrl(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Starts the intent only when some app can handle it; any exception from parsing or
			// launching is logged and swallowed.
			if (IntentHelper.isIntentAvailable(getApplicationContext(), i)) {
				ControlConnectionState.resetAll();
				startActivity(i);
			}
		} catch (Exception ex) {
			AppLogger.logException(ex);
		}	
	}
	
	private void applyCurrentRule() {
		showRule(MaintenanceChecker.getRule());
	}

	private void showRule(MaintenanceRule rule) {
		// Both animations are cleared first, so a progress panel shown by a retry or logout tap
		// goes away once the rule is drawn again.
		hideProgress();
		hideHousekeeping();
		// A missing or ignored rule means nothing blocks the user, who goes on to ActivityManage.
		if (rule == null || rule.isIgnored())
			openManage();
		else {
			// Codes 1 and 2 both show the upgrade screen; a code not listed here changes nothing
			// beyond the panels already hidden above.
			switch (rule.getCode()) {
				case 0:{
					AnalyticsTracker.logEvent("Show Maintenance");
					showMaintenance(rule);
					break;
				}
				case 1:
				case 2:{
					AnalyticsTracker.logEvent("Show Upgrade");
					showUpgrade(rule);
					break;
				}
				case -10:{
					AnalyticsTracker.logEvent("Show Internet Not Available");
					showNoInternet();
					break;
				}
				case -11:{
					AnalyticsTracker.logEvent("Show Session Not Available");
					showSessionUnavailable();
					break;
				}
			}
		}
	}
	
	/**
	 * Sets offline mode in the program controller, then opens the manage screen.
	 */
	private View.OnClickListener offlineClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ProgramHelper.getProgramController().setOfflineMode(true);
			openManage();
		}
	};
	
	private void openManage() {
		// Called before each start of another screen in this class, as in openUrl and onKeyDown.
		ControlConnectionState.resetAll();
		startActivity(new Intent(this, ActivityManage.class));
	}
	
	private void showNoInternet() {
		iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_error_no_internet));
		retryButton.setVisibility(View.VISIBLE);
		logoutButton.setVisibility(View.VISIBLE);
		offlineButton.setVisibility(View.VISIBLE);
		upgradeButton.setVisibility(View.GONE);
		messageText.setText(getString(R.string.no_internet_connection));
		titleText.setText("");
		// In this state retry shows the progress panel and asks the checker to ping the servers.
		retryButton.setOnClickListener(mRetryListener);
	}
	
	private ProfileContext getCurrentUser() {
		// Returns null when the session manager has no container, so callers must handle a null
		// user.
		ProfileContainer container = SessionManager.getApi();
		return container == null ? null : container.getProfile(); 
	}
	
	private void showUpgrade(final MaintenanceRule rule) {
		retryButton.setVisibility(View.GONE);
		offlineButton.setVisibility(View.GONE);
		// Retry is hidden and loses its handler for upgrades, so only the upgrade and logout
		// buttons act.
		retryButton.setOnClickListener(null);
		
		// In default mode the upgrade prompt is shown; otherwise an update task runs behind the
		// housekeeping screen.
		if(MaintenanceChecker.isDefaultMode()) {
			
			final String _lang = AppLanguageHelper.getUserLanguage(getCurrentUser());
			iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_error_upgrade));
			logoutButton.setVisibility(View.VISIBLE);

			String translation = rule.getTitle(_lang);
			// Falls back to built-in strings when the rule has no text for the user's language.
			if (TextUtils.isEmpty(translation))
				translation = ProgramHelper.getString(R.string.upgrade_required);
			titleText.setText(translation);

			translation = rule.getMessage(_lang);
			if (TextUtils.isEmpty(translation))
				translation = ProgramHelper.getString(R.string.upgrade_app_version_too_old);
			messageText.setText(translation);
			
			// Only the three listed styles change the upgrade button; NONE hides it.
			switch(MaintenanceRule.EMaintananceButtonStyleV2.fromValue(rule.getButtonStyle())) {
			
				case OPEN_BROWSER: {	
					upgradeButton.setText(rule.getButtonText(_lang));
					upgradeButton.setVisibility(View.VISIBLE);
					upgradeButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Software Co."));
							goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (IntentHelper.isIntentAvailable(getApplicationContext(), goToMarket))
								startActivity(goToMarket);
						}
					});
					break;
				}
				//Open Market
				case OPEN_MARKET: {
					upgradeButton.setText(rule.getButtonText(_lang));
					upgradeButton.setVisibility(View.VISIBLE);
					upgradeButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							My.Application.openMarket(ActivityMaintenance.this);
						}
					});
					break;
				}
				case NONE:
					upgradeButton.setVisibility(View.GONE);
					break;
			}
			
		}
		else {
			// Shown only while the update runs; showRule hides it again the next time a rule is
			// drawn.
			showHousekeeping();
			titleText.setText(ProgramHelper.getString(R.string.housekeeping_in_progress));
			messageText.setText(ProgramHelper.getString(R.string.housekeeping_about));
			iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_house_cleaning));
			logoutButton.setVisibility(View.GONE);
			upgradeButton.setVisibility(View.GONE);
			
			new UpdateTask() {
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Broadcasts only on success and while the activity is not finishing; the
					// intent has action "ActionMaintenance" and carries the default rule as text
					// under "Maintenance".
					if(result && !isFinishing()){
						Bundle data = new Bundle();
						data.putString("Maintenance", MaintenanceRule.DEFAULT.toString());
						Intent intent = new Intent().setAction("ActionMaintenance").putExtras(data);
						LocalBroadcastManager.getInstance(ActivityMaintenance.this).sendBroadcast(intent);
					}
				}
			}.executeOnExecutor(ThreadPools.executor);
			
		}
	}
	
	private void showMaintenance(final MaintenanceRule rule) {
		
		final String _lang = AppLanguageHelper.getUserLanguage(getCurrentUser());
		iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_error_maintenance));
		retryButton.setVisibility(View.VISIBLE);
		logoutButton.setVisibility(View.GONE);
		offlineButton.setVisibility(View.GONE);
		
		// Same button handling as in showUpgrade, except that the browser style opens the rule's
		// URL for the user's language.
		switch(MaintenanceRule.EMaintananceButtonStyleV2.fromValue(rule.getButtonStyle())) {
		
			case OPEN_BROWSER: {	
				upgradeButton.setText(rule.getButtonText(_lang));
				upgradeButton.setVisibility(View.VISIBLE);
				upgradeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						openUrl(rule.getUrl(_lang));
					}
				});
				break;
			}
			//Open Market
			case OPEN_MARKET: {
				upgradeButton.setText(rule.getButtonText(_lang));
				upgradeButton.setVisibility(View.VISIBLE);
				upgradeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						My.Application.openMarket(ActivityMaintenance.this);
					}
				});
				break;
			}
			case NONE:
				upgradeButton.setVisibility(View.GONE);
				break;
		
		}
		
		// Unlike showUpgrade, no fallback text is used, so a missing title or message shows as
		// empty.
		titleText.setText(rule.getTitle(_lang));
		messageText.setText(rule.getMessage(_lang));
		// Retry here opens the manage screen directly, unlike the no-internet retry, which pings
		// the servers first.
		retryButton.setOnClickListener(retryClickListener);
	}
	
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	openManage();
        }
    };
    
    private void showSessionUnavailable() {
		iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_error_server_problem));
		retryButton.setVisibility(View.VISIBLE);
		logoutButton.setVisibility(View.VISIBLE);
		offlineButton.setVisibility(View.GONE);
		upgradeButton.setVisibility(View.GONE);
		messageText.setText(getString(R.string.session_service_isnt_available));
		titleText.setText("");
		// In this state the retry button uses the logout listener, so it disconnects the profile
		// instead of pinging.
		retryButton.setOnClickListener(mLogoutListener);
	}
	
	private View.OnClickListener mRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showProgress();
			MaintenanceChecker.pingServers();
		}
	};
	
	private View.OnClickListener mLogoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showProgress();
			MaintenanceChecker.disconnectProfile();
		}
	};

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Consumes every back press; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bResult = true;
			// The gate picks between warning and exiting: a true result shows the "press again"
			// toast, a false one starts the finish intent.
			if (backPressTracker.isIntervalElapsed()) {
                Toast.makeText(this, ProgramHelper.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
            else {
				ControlConnectionState.resetAll();
                startActivity(new FinishIntent(this).getIntent());
            }
		}
		else
			return super.onKeyDown(keyCode, event);
		return bResult;
	}
	
	private void confirmLogout() {
		Dialogs.showDialog(this, null,
				ProgramHelper.getString(R.string.logout_confirmation),
				getResources().getString(R.string.yes),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				// Progress is shown even when there is no current user to log out.
				showProgress();
						ProfileContext currentand = getCurrentUser();
				if (currentand != null) {
					SessionManager.logoutAccount(currentand.getId());
						}
			}}, null, null, getResources().getString(R.string.no), null);
	}
	
	private void showHousekeeping() {
		// The visibility check keeps a second call from restarting the animation; hideHousekeeping
		// and the progress methods use the same guard.
		if(contentPanel.getVisibility() == View.GONE) {
			contentPanel.setVisibility(View.VISIBLE);
			contentAnimator.setVisibility(View.VISIBLE);
			contentAnimator.startAnimation();
		}
	}
	
	private void hideHousekeeping() {
		if(contentPanel.getVisibility() == View.VISIBLE) {
			contentPanel.setVisibility(View.GONE);
			contentAnimator.setVisibility(View.GONE);	
			contentAnimator.stopAnimation();
		}
	}
	
	private void showProgress() {
		if(progressPanel.getVisibility() == View.GONE) {
			progressPanel.setVisibility(View.VISIBLE);
			progressAnimator.setVisibility(View.VISIBLE);
			progressAnimator.startAnimation();
		}
		// Hides every action button while work is pending; showRule sets them again for the next
		// rule.
		retryButton.setVisibility(View.GONE);
		upgradeButton.setVisibility(View.GONE);
		logoutButton.setVisibility(View.GONE);
		offlineButton.setVisibility(View.GONE);
	}
	
	private void hideProgress() {
		if(progressPanel.getVisibility() == View.VISIBLE) {
			progressPanel.setVisibility(View.GONE);
			progressAnimator.setVisibility(View.GONE);	
			progressAnimator.stopAnimation();
		}
	}

}
