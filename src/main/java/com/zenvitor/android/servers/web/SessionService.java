/*
 * Runs as an Android service that keeps per-login profile state in a MessageInfoEntity and exposes
 * itself through a binder as both SessionApi and RequestExecutor. onCreate builds that store and
 * registers a time-change receiver, which onDestroy unregisters. onStartCommand handles dismissal
 * of a chat notification and asks to be restarted when killed. onTaskRemoved schedules its own
 * restart ten seconds later. loadAccountInfo turns a sign-in response into an AccountInfo with
 * numbered error codes. setProfile handles a login switch only once, until reset clears a static
 * guard.
 */
package com.zenvitor.android.servers.web;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.cache.media.RemoteMediaCache;
import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.common.data_access_layer.container.common.CommonContainer;
import com.zenvitor.android.common.data_access_layer.container.common.CommonContainerModel;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.rest.response.ErrorResponse;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.controller.ServerUrlBuilder;
import com.zenvitor.android.entities.profile.MessageInfoEntity;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUtils;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ResponseBundle;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.rest.ResponseFetcher;
import com.zenvitor.android.rest.request.BaseRequest;
import com.zenvitor.android.rest.request.session.GetSessionRequest;
import com.zenvitor.android.rest.response.LoginResponse;
import com.zenvitor.android.rest.response.SignInResponse;
import com.zenvitor.android.servers.TimeListener;
import com.zenvitor.android.servers.push.ManagerNotification;
import com.zenvitor.android.servers.session.RequestExecutor;
import com.zenvitor.android.servers.session.SessionApi;
import com.zenvitor.android.servers.session.connection.SessionNotifier;
import com.zenvitor.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.android.ui.activities.ActivityProgress;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionService extends Service implements SessionApi, RequestExecutor {
	@Override
	public void onCreate() {
		super.onCreate();
		// Every SessionApi method delegates to this store, which exists only after onCreate has
		// run.
		profiles = new MessageInfoEntity();
		timeListener = new TimeListener();
		IntentFilter filterTime = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		filterTime.addAction(Intent.ACTION_TIME_TICK);
		filterTime.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// Android throws when unregistering a receiver that is not registered.
		registerReceiver(timeListener, filterTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(timeListener);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		AlarmManager alarmService = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		// 1000 * 10 = 10,000 ms, so the restart alarm fires ten seconds after the task is removed.
		long millis = System.currentTimeMillis() + 1000 * 10;
		Intent intent = new Intent(this, SessionService.class);
		PendingIntent pendingAlarm = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		// Before KitKat, set() fires at the exact time. From KitKat on, set() is inexact, so
		// setExact is used, and from M setExactAndAllowWhileIdle lets the alarm fire during Doze.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			try {
				alarmService.set(AlarmManager.RTC_WAKEUP, millis, pendingAlarm);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				alarmService.setExact(AlarmManager.RTC_WAKEUP, millis, pendingAlarm);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingAlarm);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent, so the intent
		// is checked first.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("DeleteChatNotification")) {
				// Both extras default to -1 and must be positive. For example, an intent without
				// "Tag" gives notifyId -1, and the request is ignored.
				int chatType = intent.getIntExtra("Id", -1);
				int notifyId = intent.getIntExtra("Tag", -1);
				String login = intent.getStringExtra("User");
				if (login != null && chatType > 0 && notifyId > 0) {
					try {
						// An unknown login yields null and nothing is marked. Exceptions are
						// logged so that a malformed intent cannot crash the service.
						ProfileContainer profile = profiles.findContainer(login);
						if (profile != null) {
							profile.getProfile().getIoHelper().getChatNotifier()
									.markCategoryRead(notifyId, chatType);
						}
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			}
		}
		return Service.START_STICKY;
	}

	@Override
	public ProfileContainer getProfile(String login) {
		return profiles.getContainer(login);
	}

	@Override
	public void setState(ProfileUpdate profile) {
		profiles.applyUpdate(profile);
	}

	@Override
	public boolean isStateActive(ProfileUpdate profile) {
		return profiles.isActive(profile);
	}

	@Override
	public boolean isStateValid(ProfileUpdate profile) {
		return profiles.isValid(profile);
	}

	@Override
	public void clear() {
		profiles.clear();
	}

	@Override
	public void reset() {
		// Reopens setProfile for one more run. The guard is static, so this affects every instance
		// in the process.
		startGuard.set(0);
	}

	@Override
	public AccountInfo loadAccountInfo(ResponseFetcher responseFetcher) {
		AccountInfo account = new AccountInfo();

		try {
			SignInResponse response = responseFetcher.fetch();

			if (response.isOK()) {
				// The server's own error is copied before the success check, so a rejected sign-in
				// carries the server's reason.
				account.setError(response.getError());
				if (response.getError().isSuccess()) {
					try {
						ProfileContainer profile = profiles.createContainer(response);
						if (profile != null && profile.getDetails() != null) {
							ProfileDetails details = profile.getDetails();
							if (details != null) {
								if (details != null) {
									// A second request fetches the session token, and a null or
									// empty token leaves any previously saved one untouched. If
									// this request throws, the catch below turns the whole sign-in
									// into error code 2.
									GetSessionRequest getSessionRequest = new GetSessionRequest(SessionManager.getCurrentAccount().getLanguageTools());
									LoginResponse loginResponse = getSessionRequest.execute();
									if (loginResponse != null) {
										String session = loginResponse.getSession();
										if (session != null && !"".equals(session)) {
											UiHelper.savePreferenceIn(ContextHelper.getContext(), "MyCurrentSession", session, "session");
										}
									}
								}
							}
							// Only access states 1 and 2 mark success. For example, state 0 with
							// getAlreadyBan() returning 3 sets error 0 and blanks the stored login
							// hash, while with 2 only the server error remains and success stays
							// false.
							if (details.getAccessState() == 1 || details.getAccessState() == 2) {
								account.setSuccess(true);

								String url = details.getAvatarUrl();
								if (!TextUtils.isEmpty(url)) {
									// A failed avatar download is only logged, so it cannot turn a
									// successful sign-in into an error.
									try {
										ServerUrlBuilder registry = profile.getProfile().getRegistry();
										RemoteMediaCache.downloadFile((RemoteFileArgs) new RemoteImageArgs(registry.buildImageUrl(url)));
										Bundle mExtras = new Bundle();
										mExtras.putString("Tag", details.getNickname());
										Intent mIntent = (new Intent()).setAction("ActionProfileImage").putExtras(mExtras);
										// Tells local listeners, such as screens, that the avatar
										// for this nickname was downloaded; the nickname goes in
										// the "Tag" extra.
										LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcast(mIntent);
									} catch (Exception e) {
										AppLogger.logUntaggedError(e);
									}
								}
							} else if (details.getAccessState() == 0 && AppConfig.instance.getAlreadyBan() >= 3) {
								account.setError(ErrorResponse.create(0, getString(R.string.already_have_bans)));
								clearCommonContainer();
							}
						}
					} catch (Exception ex1) {
						account.setError(ErrorResponse.create(2, ContextHelper.getContextString(R.string.oops_something_broke_contact_support)));
						AppLogger.logUntaggedError(ex1);
					}
				}
			} else {
				if (response.getMaintenance() != null) {
					SessionNotifier.sendMaintenanceBroadcast(this, response.getMaintenance());
				} else {
					account.setError(ErrorResponse.create(5, ContextHelper.getContextString(R.string.oops_something_broke_contact_support)));
				}
			}
		} catch (Exception ex) {
			account.setError(ErrorResponse.create(1, ContextHelper.getContextString(R.string.check_internet_connection)));
			AppLogger.logUntaggedError(ex);
		}

		return account;
	}

	@Override
	public <TRequest extends BaseRequest<TResponse, TContext>, TResponse, TContext extends AccessSource> TResponse execute(TRequest param) {
		try {
			return param.execute();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
			return null;
		}
	}

	@Override
	public void setProfile(ResponseBundle loginResponse) {
		// compareAndSet lets exactly one caller run the login switch, even under concurrent calls,
		// until reset sets the guard back to 0.
		if (startGuard.compareAndSet(0, 1)) {
			ProgramController app = (ProgramController) ContextHelper.getApplication();
			app.setPaused(false);
			Activity currentActivity = app.getCurrentActivity();

			// Records whether an activity was in the foreground even when automated tests skip the
			// launch; handleLogin receives this flag.
			boolean startActivityProgress = currentActivity != null;
			if (!ActivityAutomatedTests.running.get() && currentActivity != null) {
				Intent intent = new Intent(currentActivity, ActivityProgress.class);
				// These flags clear the whole task, so the progress screen becomes the only
				// activity, and the old activity is finished as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				currentActivity.startActivity(intent);
				currentActivity.finish();
			}
			// Each cleanup step has its own try, so one failure does not skip the others or the
			// final handleLogin.
			try {
				ManagerNotification.cancelAllNotifications();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}

			try {
				ChatSettings chatSettings = ProfileUtils.createSessionConfig(loginResponse.getUser());
				clearSessionToken(chatSettings);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}

			try {
				clearCommonContainer();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}

			profiles.handleLogin(this, loginResponse, startActivityProgress);
		}
	}

	/**
	 * Acts only with storage permission and an existing marker. It blanks the stored login hash
	 * and writes the model back, and errors are printed, not rethrown.
	 */
	private static void clearCommonContainer() {
		ProgramController app = (ProgramController) ContextHelper.getApplication();
		if (app.getPermissionExecutor().hasPermission(EPermission.STORAGE) && CommonContainer.markerExists()) {
			try {
				CommonContainerModel model = CommonContainer.load();
				model.getLoginData().setHash("");
				CommonContainer.save(model);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void clearSessionToken(ChatSettings chatSettings) {
		// Only admin-mode settings lose their auth token.
		if (chatSettings.isAdminMode()) {
			chatSettings.setAuthToken("");
		}
	}

	/**
	 * Both accessors return the same service instance, typed as its two interfaces.
	 */
	public class SessionBinder extends Binder {
		public SessionApi getSession() {
			return SessionService.this;
		}

		public RequestExecutor getSessionManager() {
			return SessionService.this;
		}
	}

	/**
	 * Static, so it is shared by all instances and survives recreation of the service within one
	 * process.
	 */
	private static final AtomicInteger startGuard = new AtomicInteger(0);
	private TimeListener timeListener;
	private MessageInfoEntity profiles;
	/**
	 * Created once with the service, so every onBind returns the same binder.
	 */
	private SessionBinder binder = new SessionBinder();
}
