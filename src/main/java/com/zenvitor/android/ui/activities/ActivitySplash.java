/*
 * Decides which screen the app opens after launch. onResume either hands off to the housekeeping
 * screen or, after two seconds, checks on a worker thread whether an account exists.
 * handleLoadResult waits for the profile cache when needed and then calls proceedToNext, which
 * branches on the account and on any deep-link arguments. With an account it routes through
 * LaunchRouter or routeByState to the main, registration-complete or chat-room screen; without one
 * it opens the FacadeIntent screen. Each screen started here gets a cleared task, and the splash
 * finishes right after starting it.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.DeepLinkParser;
import com.zenvitor.android.help_classes.LaunchRouter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.intents.FacadeIntent;
import com.zenvitor.android.intents.SplashIntent;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.LocalyticsHelper;
import com.zenvitor.android.travel.guide.GuideLauncher;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.travel.android.R;
import com.localytics.android.Localytics;

import org.json.JSONException;

public class ActivitySplash extends ActivityAppCompatBase {

	/**
	 * Hosts the delayed check through its handler; it is looked up after setContentView in
	 * onCreate.
	 */
	private ImageView logoView;
	/**
	 * Created at most once per instance, so posting the check again after a later resume never
	 * starts a second account lookup.
	 */
	private AsyncTask<Void, Integer, Boolean> loadTask;
	/**
	 * Kept so onPause can cancel the delayed check if it has not run yet.
	 */
	private Runnable checkRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocalyticsHelper.registerPush();

		// A launcher MAIN intent reaching this activity when it is not the root of its task means
		// a task for the app already exists, so the splash closes at once without setting its
		// layout.
		if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			redirectToSplashIfNeeded();
		}
	}

	private void redirectToSplashIfNeeded() {
		logoView = (ImageView) findViewById(R.id.imgAppLogo);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shared guide and connection-state objects are reset each time the splash comes to the
		// front, before any routing.
		GuideLauncher.instance.reset();
		ControlConnectionState.resetAll();

		// In default mode the account check waits 2000 ms on the logo view's handler; in any other
		// mode the original extras Bundle is nested under a single "What" extra for the
		// housekeeping screen.
		if (MaintenanceChecker.isDefaultMode()) {
			checkRunnable = new Runnable() {
				@Override
				public void run() {
					if (loadTask == null) {
						loadTask = new AsyncTask<Void, Integer, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... o) {
								// Runs on ThreadPools.executor; the result comes back to
								// handleLoadResult on the main thread.
								return SessionManager.hasAccount();
							}

							@Override
							protected void onPostExecute(Boolean isExists) {
								super.onPostExecute(isExists);
								handleLoadResult(isExists);
							}
						};
						loadTask.executeOnExecutor(ThreadPools.executor);
					}
				}
			};
			logoView.postDelayed(checkRunnable, 2000L);
		} else {
			// otherwise the housekeeping screen takes over
			Intent i = new Intent(this, ActivityHouseKeeping.class);
			i.putExtra("What", getIntent().getExtras());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes only the pending callback; a lookup that has already started still finishes and
		// routes.
		if (checkRunnable != null) {
			logoView.removeCallbacks(checkRunnable);
			checkRunnable = null;
		}
	}

	/**
	 * With an account and a profile context whose cache is not ready, three parts are loaded first
	 * and proceedToNext(true) runs only if the callback reports success. A null context or a ready
	 * cache proceeds at once, and no account proceeds with false.
	 */
	private void handleLoadResult(Boolean isExists) {
		if (isExists) {
			ProfileContext db = initFacebook();
			AppLanguageHelper.applyUserLanguage(db);

			if (db != null && !db.getCacheHelper().isDataReady()) {
				db.getAppHelper().init();
				db.getCacheHelper().loadParts(3, new MultiListCallback(3) {
					@Override
					public void onComplete(boolean success) {
						if (success)
							proceedToNext(true);
					}
				});
			} else {
				proceedToNext(true);
			}
		} else {
			proceedToNext(isExists);
		}
	}

	/**
	 * Returns null when SessionManager has no container.
	 */
	private ProfileContext initFacebook() {
		ProfileContainer container = SessionManager.getApi();
		ProfileContext facade = container == null ? null : container.getProfile();
		return facade;
	}

	/**
	 * With an account, the chat reconnect counter is reset to 0 and any deep-link arguments are
	 * saved before dispatch. Without one, the arguments are attached to the launch intent through
	 * DisplayFormatter, or cleared with nulls when absent, and the FacadeIntent screen opens in
	 * both cases.
	 */
	private void proceedToNext(boolean isAccountExists) {
		SplashIntent splashIntent = new SplashIntent(getIntent());
		final DeepLinkParser.LaunchArgs args = DeepLinkParser.fromIntent(getIntent());

		if (isAccountExists) {
			AppConfig.instance.getUserSettings().setChatReconnectingAttempt(0);

			if (args != null)
				saveLaunchArgs(args);
			dispatchLaunch(splashIntent, args);
		} else if (args != null) {
			DisplayFormatter.setLaunchArgs(getIntent(), args);
			launchWithExtras(splashIntent);
		} else {
			DisplayFormatter.setLaunchArgs((Intent) null, null);
			launchWithExtras(splashIntent);
		}
	}

	private void dispatchLaunch(SplashIntent splashIntent, DeepLinkParser.LaunchArgs args) {
		if (args != null)
			processLaunchArgs(args, splashIntent);
		else
			routeByState(splashIntent);
	}

	/**
	 * Restricted mode goes straight to the main screen. Otherwise the chat id picks the target:
	 * empty or "all" open registration-complete when that setting is on and the main screen when
	 * it is off, with the id removed first for "all"; any other id opens that chat room.
	 */
	private void routeByState(SplashIntent splashIntent) {
		if (ProgramHelper.getProgramController().isRestricted()) {
			openMainActivity();
		} else {
			String chatId = splashIntent.getChatId();
			if (TextUtils.isEmpty(chatId)) {
				if (AppConfig.instance.getUserSettings().isShowRegistrationComplete())
					launchRegistration();
				else
					openMainActivity();
			} else if (chatId.equals("all")) {
				if (AppConfig.instance.getUserSettings().isShowRegistrationComplete()) {
					launchRegistration();
				} else {
					splashIntent.removeChatId();
					openMainActivity();
				}
			} else {
				launchFromIntentData(splashIntent);
			}
		}
	}

	private void launchFromIntentData(SplashIntent splashIntent) {
		ChatRoomIntent intent = new ChatRoomIntent(this);
		intent.setChatId(splashIntent.getChatId());
		splashIntent.removeChatId();
		Intent newIntent = intent.getIntent();
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(newIntent);
		finish();
	}

	/**
	 * Forwards extras in two cases. A non-empty "What" forwards six values and then blanks "What"
	 * on the SplashIntent; when "What" is empty but the housekeeping flag is set, only the token,
	 * user id and flag are forwarded and the flag is reset.
	 */
	private void launchWithExtras(SplashIntent splashIntent) {
		String what = splashIntent.getWhat();

		Intent owner = new FacadeIntent(this).getIntent();
		if (!TextUtils.isEmpty(what)) {
			owner.putExtra("What", splashIntent.getWhat());
			owner.putExtra("Title", splashIntent.getTitle());
			owner.putExtra("ErrorResponse", splashIntent.getErrorResponse());
			owner.putExtra("token", splashIntent.getToken());
			owner.putExtra("userId", splashIntent.getUserId());
			owner.putExtra("prevHouseKeeping", splashIntent.isPrevHouseKeeping());
			splashIntent.setWhat("");
		} else if (splashIntent.isPrevHouseKeeping()) {
			owner.putExtra("token", splashIntent.getToken());
			owner.putExtra("userId", splashIntent.getUserId());
			owner.putExtra("prevHouseKeeping", splashIntent.isPrevHouseKeeping());
			splashIntent.setPrevHouseKeeping(false);
		}

		owner.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(owner);
		finish();
	}

	private void launchRegistration() {
		Intent intent = new Intent(ActivitySplash.this, ActivityRegistrationComplete.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * The empty body means the base class's initAuthorize logic does not run for this screen.
	 */
	@Override
	protected void initAuthorize() {
	}

	private void openMainActivity() {
		Intent intent = new Intent(ActivitySplash.this, ProgramController.getMainActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * LaunchRouter receives the profile context, the args, this activity and true. When its
	 * callback reports finish=false, action 1 drops the chat id and opens the main screen, and
	 * every other action falls back to routeByState; finish=true leads to nothing further here.
	 */
	private void processLaunchArgs(final DeepLinkParser.LaunchArgs args, final SplashIntent intent) {
		LaunchRouter.routeInstruction(initFacebook(), new LaunchRouter.ResultCallback() {
			@Override
			public void onResult(boolean finish) {
				if (!finish) {
					switch (args.getAction()) {
						default:
							routeByState(intent);
							break;
						case 1:
							intent.removeChatId();
							openMainActivity();
							break;
					}
				}
			}
		}, args, this, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Localytics.onNewIntent(this, intent);
	}

	/**
	 * Static so it can be called without a splash instance; a JSONException during serialization
	 * is only printed, and nothing is stored.
	 */
	public static void saveLaunchArgs(DeepLinkParser.LaunchArgs args) {
		try {
			UiHelper.savePreferenceIn(ProgramHelper.getContext(), "LaunchArgs", DeepLinkParser.LaunchArgs.toJson(args).toString(), "subaction");
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}
