/*
 * Drives the session lifecycle through lazily created open, poll and close commands run on one
 * TaskScheduler. A successful open stores the session id and chat credentials, marks the tracker
 * open and starts repeating polls, and poll results refresh the stored meta marker. Open and poll
 * errors go first to maintenance handling, then to code tables that end the session with a
 * message, keep polling, or drop the chat session and retry under backoff. A connectivity ping
 * follows once the short backoff is used up. The sessionId reference is the guard that keeps opens
 * from overlapping.
 */
package com.zenvitor.android.servers.session.connection;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.tasks.ping.ConcurrentPing;
import com.zenvitor.android.common.tasks.ping.InternetEndpointWrapper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ResponseBundle;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.UuidHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.servers.api_client.ApiException;
import com.zenvitor.android.servers.api_client.TaskScheduler;
import com.zenvitor.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.chat.api_client.AuthInfo;
import com.zenvitor.travel.android.R;

import java.util.concurrent.atomic.AtomicReference;

public class SessionManager extends SessionBase {
	
	/**
	 * null means there is no session and startSession may open one; "" means an open is under way
	 * or the session was reset; any other value is the live id sent with polls and closes.
	 */
	private final AtomicReference<String> sessionId = new AtomicReference<String>(null);
	private OpenCommand openCommand;
	private PollCommand pollCommand;
	private CloseCommand closeCommand;
	private final TaskScheduler taskRunner = new TaskScheduler();
	private final StateTracker tracker;
	
	public SessionManager(ProfileContext profile) {
		super(profile);

		tracker = new StateTracker(getHolder());
	}
	
	private StateTracker getTracker() {
		return tracker;
	}

	@Override
	public void startSession() {
		// Only the caller that moves sessionId from null to "" schedules an open, so repeated
		// calls while opening or after resetSession do nothing.
		if (!sessionId.compareAndSet(null, ""))
			return;
		
		taskRunner.schedule(getOpenCommand());
	}
	
	private void checkConnectivity() {
		// Each call uses one short-backoff attempt. While attempts remain it reopens at once,
		// which works only because its callers null sessionId first.
		if (!getTracker().checkShortBackoff())
			startSession();
		else {
			InternetEndpointWrapper currentEndpoint = null;
			String endPoint = getHolder().getProfile().getOption().getPing();
			if (!TextUtils.isEmpty(endPoint)) {
				try {
					ConcurrentPing<InternetEndpointWrapper> asyncTF = new ConcurrentPing<InternetEndpointWrapper>(1, AppConfig.instance.getNetworkConfig().isAdvancedConnection(), new InternetEndpointWrapper[]{new InternetEndpointWrapper(endPoint)});
					currentEndpoint = asyncTF.getResult();
				} catch (Exception ex) {
					AppLogger.logInfo(ex);
				}
			}
			
			if (ProgramHelper.getProgramController().getCurrentActivity() != null) {
				// -10 when the endpoint did not answer the ping, -11 otherwise
				int code2 = currentEndpoint == null ? -10 : -11;
				getHolder().getNotifier().broadcastMaintenanceRule(new MaintenanceRule(code2).setActive(true));
			}
		}
	}

	public void clearSession() {
		sessionId.set(null);
		taskRunner.cancel();
	}
	
	@Override
	public void restartSession() {
		sessionId.set(null);
		startSession();
	}
	
	private void schedulePoll() {
        taskRunner.scheduleRepeating(getPollCommand(), 8000, getProfile().getFileCache().getTimestamp());
	}
	
	@Override
	public String getToken() {
		return sessionId.get();
	}
	
	private synchronized void clearChatSession() {
		sessionId.set(null);
		applyChatSettings(AuthInfo.EMPTY);
	}
	
	/**
	 * A null or empty id only clears sessionId and leaves the stored chat credentials as they are;
	 * the method is synchronized with clearChatSession so their updates do not interleave.
	 */
	private synchronized void applySession(String newSessionId, String metaMarker) {
		sessionId.set(newSessionId);
		if (!StringHelper.isEmpty(newSessionId)) {
			AuthInfo chatCredentials = createChatCredentials(newSessionId, metaMarker);
			applyChatSettings(chatCredentials);
		}
	}
	
	/**
	 * A null meta marker is stored as "", which OpenCommand later sends as the previous marker.
	 */
	private static AuthInfo createChatCredentials(String token, String metaMarker) {
		AuthInfo credentials = new AuthInfo()
			.setToken(token)
			.setAppVersion(My.Application.getVersion())
			.setMetaMarker(metaMarker == null ? "" : metaMarker);
		
		return credentials;
	}
	
	private void applyChatSettings(AuthInfo chatCredentials) {
		ProfileContext profile = getHolder().getProfile();
		if (profile != null) {			
			ChatSettings chatSettings = profile.getLocation();
			if (chatSettings != null)
				chatSettings.setSessionToken(chatCredentials);
		}
	}

	/**
	 * Handles errors from an open. Code 40 first tries fetchProfile with the error's session data
	 * and falls back to the default path only if that fails. The listed codes end the session with
	 * a message, and code 2 also bans the profile id. Any other code drops the chat session and
	 * checks connectivity.
	 */
	private void handleApiError(ApiException error) {
		int code = error.getCode();

		switch(code) {
			case 3:
				recordSessionEvent(ProgramHelper.getString(R.string.another_device_connected_to_account), code);
				break;
			case 40:
				boolean bGetProfile = com.zenvitor.android.entities.profile.SessionManager.fetchProfile(error.getSession());
				if (!bGetProfile) {
					clearChatSession();
					checkConnectivity();
				}
				break;
			case 10:
				recordSessionEvent(ProgramHelper.getString(R.string.authorization_error_on_session_service), code);
				break;
			case 2:
				AppConfig.instance.addBan(getProfile().getId());
				recordSessionEvent(ProgramHelper.getString(R.string.account_has_been_removed), code);
				break;
			case 11:
				recordSessionEvent(ProgramHelper.getString(R.string.your_profile_was_reviewed_by_admin), code);
				break;
			case 5:
				recordSessionEvent(ProgramHelper.getString(R.string.account_profile_was_upgraded), code);
				break;
			case 12:
				recordSessionEvent(ProgramHelper.getString(R.string.your_account_is_temporarily_banned), code);
				break;
			case 4:
				recordSessionEvent(ProgramHelper.getString(R.string.please_sign_in_again_to_continue), code);
				break;
			default:
				clearChatSession();
				checkConnectivity();
		}	
	}
	
	/**
	 * Handles errors from a poll. -3 only clears the session, -6 keeps polling, and -5, -4 and 9
	 * drop the chat session and check connectivity. The message codes end the session as in
	 * handleApiError. Any other code polls again until the long backoff runs out, then drops the
	 * chat session and checks connectivity.
	 */
	private void handleStatusCode(int statusCode) {
		
		switch(statusCode) {
			case -3:
				clearSession();
				break;
			case -5:
			case -4:
			case 9:
				clearChatSession();
				checkConnectivity();
				break;			
			case 3:
				recordSessionEvent(ProgramHelper.getString(R.string.another_device_connected_to_account), statusCode);
				break;
			case 2:
				AppConfig.instance.addBan(getProfile().getId());
				recordSessionEvent(ProgramHelper.getString(R.string.account_has_been_removed), statusCode);
				break;
			case 11:
				recordSessionEvent(ProgramHelper.getString(R.string.your_profile_was_reviewed_by_admin), statusCode);
				break;
			case 5:
				recordSessionEvent(ProgramHelper.getString(R.string.account_profile_was_upgraded), statusCode);
				break;
			case 12:
				recordSessionEvent(ProgramHelper.getString(R.string.your_account_is_temporarily_banned), statusCode);
				break;
			case 4:
				recordSessionEvent(ProgramHelper.getString(R.string.please_sign_in_again_to_continue), statusCode);
				break;
			case -6:
				schedulePoll();
				break;
			default:
				boolean closeSession = getTracker().checkLongBackoff();
				if (!closeSession) 
					schedulePoll();
				else {
					clearChatSession();
					checkConnectivity();
				}
		}
	}
	
	/**
	 * Created once and reused for every open; synchronized so concurrent callers share one
	 * instance.
	 */
	private synchronized OpenCommand getOpenCommand() {
		if (openCommand == null) {
			openCommand = new OpenCommand(this) {

				@Override
				protected void onSuccess(SessionResult result) {
					onOpened(result);
				}

				@Override
				protected void onStart() {
					super.onStart();
					
					// Resetting at the start of each open broadcasts state 0 and rearms the
					// one-time opened broadcast.
					getTracker().reset();
				}

				protected void onOpened(SessionResult result) {
					super.onSuccess(result);
					
					// Session data is stored before polling is scheduled, so the first poll finds
					// a token.
					applySession(result.getSessionId(), result.getToken());
					getTracker().onSessionOpened(result);
					
					getProfile().getPlatform().refresh();
					
					schedulePoll();
				}

				@Override
				protected void onError(ApiException ex) {
					super.onError(ex);
					
					if (ex != null) {
						if (!applyMaintenanceRule(ex))
							handleApiError(ex);
					}
				}
			};
		}

		return openCommand;
	}

	private synchronized PollCommand getPollCommand() {
		if (pollCommand == null) {
			pollCommand = new PollCommand(this) {

				@Override
				protected void onSuccess(SessionResult result) {
					onPolled(result);
				}

				protected void onPolled(SessionResult result) {
					super.onSuccess(result);

					if (result != null)
						applySession(result.getSessionId(), result.getToken());
					
					// Called even for a null result; the tracker sends its opened broadcasts only
					// once after each reset or backoff check.
					getTracker().onSessionOpened(result);
				}

				@Override
				protected void onError(ApiException ex) {
					super.onError(ex);

					if (ex != null) {
						if (!applyMaintenanceRule(ex)) {
							UuidHelper.storePrevUuid(ex.getErrorMessage());
							handleStatusCode(ex.getCode());
						}
					}
				}
			};
		}
		
		return pollCommand;
	}

	private synchronized CloseCommand getCloseCommand() {
		if (closeCommand == null) {
			closeCommand = new CloseCommand(this) {
				@Override
				protected void onSuccess(Void v) {
					super.onSuccess(v);
					
					// Either outcome clears the tracker and the stored session id, so local state
					// ends even when the close fails.
					getTracker().clearState();
					applySession(null, null);
				}

				@Override
				protected void onError(ApiException ex) {
					super.onError(ex);
					
					getTracker().clearState();
					applySession(null, null);
				}
			};
		}
		
		return closeCommand;
	}
	
	@Override
	public void closeSession() {
		String sessionId = this.sessionId.get();
		// No close is sent without a live id, and the command is marked forced for this submission
		// only.
		if (!StringHelper.isEmpty(sessionId)) {
			CloseCommand closeSessionTask = getCloseCommand();
			closeSessionTask.setForced(true);
			taskRunner.submit(closeSessionTask);
		}
	}
	
	@Override
	public void resetSession() {
		// An empty id blocks startSession until restartSession or a clear sets it back to null.
		sessionId.set("");
	}
	

	private void recordSessionEvent(String message, int code) {
		getTracker().reset();
		clearSession();
		// During automated tests the session is still cleared, but no message is dispatched.
		if (ActivityAutomatedTests.running.get())
			return;
		
		ResponseBundle msg = new ResponseBundle();
		msg.setUser(getProfile().getId());
		// Code 3 is reported as error response 1 and every other code as -1.
		msg.setErrorResponse(code == 3 ? 1 : -1);
		msg.setWhat(message);
		
		com.zenvitor.android.entities.profile.SessionManager.dispatchMessage(msg);
	}
	
	/**
	 * Returns true when the exception carries a maintenance rule, after nulling sessionId and
	 * broadcasting the rule.
	 */
	private boolean applyMaintenanceRule(ApiException ex) {
		boolean rebound = false;
		IMaintenanceRule maintenanceRule = ex.getMaintenanceRule();
		if (maintenanceRule != null) {
			rebound = true;
			sessionId.set(null);
			getHolder().getNotifier().broadcastMaintenanceRule(maintenanceRule);
		}
		
		return rebound;
	}
	
	@Override
	public int getStatus() {
		return getTracker().getReadyState();		
	}

	@Override
	public void updateToken(String pendingToken) {
		getPollCommand().setPendingToken(pendingToken);
	}
}
