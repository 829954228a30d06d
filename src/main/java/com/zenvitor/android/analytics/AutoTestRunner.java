/*
 * Runs a repeating chain of checks against the server, switching between the OUTSIDE_CHINA and
 * CHINA regions each iteration, and reports every outcome to a monitor page and a ViewListener.
 * onEvent stores the credentials, pulse codes and delay mode; onStarted starts the loop, while
 * onStopped only sets a flag that canContinue or the two-second poll later acts on. An iteration
 * resets the session, pings, logs in, then runs the central, search, chat, translation and speech
 * steps through callbacks, each of which first calls canContinue. Failures are counted per region
 * and user kind, and the next iteration is posted on handleHandler after a delay.
 */
package com.zenvitor.android.analytics;

import android.os.Handler;
import android.text.TextUtils;

import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.RegionHelper;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.rest.request.DeleteAccountRequest;
import com.zenvitor.android.rest.response.EmptyResponse;
import com.zenvitor.android.rest.response.PlainResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class AutoTestRunner implements AnalyticsListener {
	/**
	 * Receives whether an account deletion succeeded, as reported by deleteUser.
	 */
	private static interface ResultCallback {
		void onResult(boolean result);
	}
	/**
	 * Signals that a preceding asynchronous step has finished, whatever its outcome.
	 */
	private static interface StepCallback {
		void onDone();
	}

	/**
	 * Result row handed to ViewListener.onItem: getName returns the full iteration log,
	 * getLanguage a headline and getCode the start and end times; the last two are formatted on
	 * first call and then cached.
	 */
	public static class LogEntry implements AnalyticsInfo {
		private final String region;
		private final String title;
		private String detail;
		private final String time;
		private final String startTime;
		private final String log;
		private String headlineCache;
		private String summaryCache;
		public LogEntry(String region, String title, String detail, String startTime, String time, String log) {
			this.region = region;
			this.title = title;
			this.detail = detail;
			this.startTime = startTime;
			this.time = time;
			this.log = log;
		}

		@Override
		public String getName() {
			return log;
		}

		@Override
		public String getLanguage() {
			// For region "Asia", title "ErrorResponse" and detail "Login process" this yields
			// "Asia: ErrorResponse (Login process)"; a null or empty detail drops the
			// parenthesised part.
			if (headlineCache == null) {
				StringBuilder htmlString = new StringBuilder();
				if (!TextUtils.isEmpty(detail)) {
					htmlString.append(String.format("%s: %s (%s)", region, title, detail));
				} else {
					htmlString.append(String.format("%s: %s", region, title));
				}
				headlineCache = htmlString.toString();
			}
			return headlineCache;
		}

		@Override
		public String getCode() {
			// Both times are already formatted strings, so the result looks like "05 | 10:00:00  -
			// 10:04:12".
			if (summaryCache == null)
				summaryCache = String.format("%s  -  %s", startTime, time);
			return summaryCache;
		}
	}

	// Maps a pulse code to the id of its monitor page
	private static final Map<String, String> pulseIds = new HashMap<String, String>();
	static {
		// sendPulse looks codes up with String.valueOf of the int parsed in onEvent, so an input
		// such as "0202" still finds the "202" entry.
		pulseIds.put("202", "39");
		pulseIds.put("252", "40");

		pulseIds.put("200", "43");
		pulseIds.put("250", "44");
	}

	/**
	 * Set by onStopped and consumed by handleCancel, which clears it so each stop request is acted
	 * on once.
	 */
	private boolean cancelRequested;
	/**
	 * True from onStarted until onCancelled; onStarted ignores repeat calls while it is set, and
	 * the poll stops rescheduling once it is false.
	 */
	private boolean running;
	private ViewListener listener;
	/**
	 * Handler() with no arguments binds to the Looper of the constructing thread, so both handlers
	 * post their runnables there.
	 */
	private Handler checkHandler = new Handler();
	private String userName;
	private String password;
	/**
	 * Pulse codes parsed in onEvent; currentPulseId picks one by currentEndpoint.
	 */
	private int outsidePulseId;
	private int chinaPulseId;
	private int delayMode;
	/**
	 * Token from the last successful login, used as the user id when deleting the account; null
	 * after a failed login, which blocks deletion in finishIteration.
	 */
	private String sessionToken;
	private Handler handleHandler = new Handler();
	private InternetChecker pingChecker = new InternetChecker();
	private SessionCleaner sessionCleaner = new SessionCleaner();
	private LoginFlow loginTask = new LoginFlow();
	private MaintenanceWaiter centralConnector = new MaintenanceWaiter();
	/**
	 * The profile is read once here, at construction, whereas the other steps call getProfile on
	 * each use.
	 */
	private CheckProfileScheduler chatChecker = new CheckProfileScheduler(getProfile());
	private ChatStateTracker conversation = new ChatStateTracker();
	private MatchSearcher palFinder = new MatchSearcher();
	private WordTranslationProbe translator = new WordTranslationProbe();
	private LanguageProbe speaker = new LanguageProbe();

	private RegionHelper.Region currentEndpoint;
	/**
	 * Region whose iterations may delete the account once the 30-minute window has passed; set by
	 * the first applyEndpoint and flipped by some successful deletions.
	 */
	private RegionHelper.Region initialEndpoint;
	private ServerInfo endpointStore = new ServerInfo();
	/**
	 * Per-iteration log text, replaced when each iteration starts and attached to every reported
	 * LogEntry.
	 */
	private StringBuilder log;
	/**
	 * Start of the current 30-minute deletion window, in epoch milliseconds.
	 */
	private long startedAt;
	private boolean firstRun;
	/**
	 * True once login chose a registration path and until a token arrives; it selects which
	 * counter a failure increments.
	 */
	private boolean isNewUser;
	/**
	 * Failure counters per region and user kind; a counter above one makes finishIteration send a
	 * failure, and completeIteration zeros both counters of the current region.
	 */
	private int registeredOutsideCount;
	private int registeredChinaCount;
	private int defaultOutsideCount;
	private int defaultChinaCount;
	private String startTimeText;

	/**
	 * Copies the default endpoint whose location equals region.code into endpointStore and hands
	 * it to SessionManager; if none matches, endpointStore keeps its previous endpoint.
	 */
	private void applyEndpoint(RegionHelper.Region region) {

		for (Endpoint ep : ApiUrls.getDefaultEndpoints()) {
			if (ep.getLocation() == region.code) {
				endpointStore.setEndpoint(ep.copy());
				break;
			}
		}
		SessionManager.hasAccount();
		SessionManager.setSessionInfo(endpointStore);

		currentEndpoint = region;
		// Only the first region applied becomes initialEndpoint; afterwards deleteUser alone
		// changes it.
		if (initialEndpoint == null)
			initialEndpoint = currentEndpoint;
	}

	private ProfileContext getProfile() {
		return SessionManager.getApi().getCurrentAccount();
	}

	/**
	 * Two-second poll that lets a stop request be acted on while the runner is only waiting for
	 * the next iteration.
	 */
	private void scheduleCheck() {
		checkHandler.postDelayed(checkRunnable, 2000);
	}

	/**
	 * Keeps rescheduling itself while running; a pending cancel starts the session reset through
	 * handleCancel and removes both posted runnables.
	 */
	private Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			if (handleCancel()) {
				cancelChecks();
				return;
			}

			if (isReady())
				scheduleCheck();
		}
	};

	/**
	 * Removes the pending iteration and the poll, so a stale callback can't start a second chain.
	 */
	private void cancelChecks() {
		handleHandler.removeCallbacks(iterationRunnable);
		checkHandler.removeCallbacks(checkRunnable);
	}

	@Override
	public boolean isReady() {
		return running;
	}

	private void log(String msg) {
		logEntry(msg, true);
	}

	/**
	 * Prefixes a GMT stamp such as "[10:04:12] Preparing new test", forwards the line to
	 * listener.onError and appends it to the log; nothing is recorded while log or listener is
	 * null.
	 */
	private void logEntry(String msg, boolean addTime) {
		if (log != null) {
			if (addTime) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				Date date  = cal.getTime();
				msg = String.format("[%s] %s", DateHelper.formatDate(date, "HH:mm:ss"), msg);
			}
			if (listener != null) {
				listener.onError(msg);
				log.append(String.format("%s\n", msg));
			}
		}
	}

	public AnalyticsListener setListener(ViewListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onEvent(String username, String password, String pulseId202, String pulseId252, int delayMode) {
		this.delayMode = delayMode;
		this.userName = username;
		this.password = password;
		this.outsidePulseId = Integer.parseInt(pulseId202);
		this.chinaPulseId = Integer.parseInt(pulseId252);
	}

	@Override
	public void onStarted() {
		// Returning while already running keeps a second start from launching a parallel chain.
		if (running)
			return;

		// All four counters restart, so failures from a previous run don't carry over.
		registeredOutsideCount = 0;
		registeredChinaCount = 0;
		defaultOutsideCount = 0;
		defaultChinaCount = 0;


		running = true;
		firstRun = true;
		// Clears runnables still posted from an earlier run before the cancel flag is reset.
		cancelChecks();
		cancelRequested = false;
		startedAt = Calendar.getInstance().getTimeInMillis();

		// Both trackers have their receivers on only while running; onCancelled turns them off
		// again.
		conversation.toggleReceiver(true);
		centralConnector.setReceiverEnabled(true);

		if (listener != null)
			listener.onShow();

		startTest();
	}

	/**
	 * Fires after the delay from scheduleIteration and starts nothing if the runner stopped or a
	 * cancel is pending.
	 */
	private Runnable iterationRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isReady() || handleCancel()) {
				cancelChecks();
				return;
			}
			startTest();
		}
	};

	/**
	 * Begins an iteration: a fresh log and start time, a session reset, then a switch to the other
	 * region and the ping.
	 */
	private void startTest() {
		isNewUser = false;
		cancelChecks();
		if (!canContinue())
			return;

		if (!firstRun) {
		}
		log = new StringBuilder();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		Date date  = cal.getTime();
		startTimeText = DateHelper.formatDate(date, "dd | HH:mm:ss");

		log("Preparing new test");
		// The session reset continues to the callback on both success and failure, so a failed
		// reset doesn't stall the chain.
		afterLogout(new StepCallback() {
			@Override
			public void onDone() {

				if (!canContinue())
					return;

				// Alternates regions: a null or CHINA current region yields OUTSIDE_CHINA,
				// otherwise CHINA, so the first iteration uses OUTSIDE_CHINA.
				applyEndpoint(currentEndpoint != RegionHelper.Region.OUTSIDE_CHINA ?  RegionHelper.Region.OUTSIDE_CHINA : RegionHelper.Region.CHINA);

				// Logs the two failure counters of the new region, e.g. "Endpoint Asia [def:1;
				// reg:0]".
				log(currentEndpoint == RegionHelper.Region.OUTSIDE_CHINA ? String.format("Endpoint Asia [def:%s; reg:%s]", defaultOutsideCount, registeredOutsideCount) : String.format("Endpoint China [def:%s; reg:%s]", defaultChinaCount, registeredChinaCount));
				handshake();

			}
		});
	}

	@Override
	public void onStopped() {
		if (!running)
			return;

		// Only raises the flag; the session reset, onHide and clearing running happen later, at
		// the next canContinue or poll.
		cancelRequested = true;
	}

	/**
	 * Returns true once per request; the flag is cleared first and onCancelled runs from either
	 * outcome of the session reset.
	 */
	private boolean handleCancel() {
		if (!cancelRequested)
			return false;

		cancelRequested = false;
		sessionCleaner.scheduleSessionReset(getProfile(), new SessionCleaner.ResultListener() {
			@Override
			public void onSuccess() {
				onCancelled();
			}

			@Override
			public void onFailure() {
				onCancelled();
			}
		});
		return true;
	}

	private void onCancelled() {
		conversation.toggleReceiver(false);
		centralConnector.setReceiverEnabled(false);
		log("Operation canceled");
		if (listener != null)
			listener.onHide();
		running = false;
	}

	private void handshake() {
		if (!canContinue())
			return;

		log("Started: Handshake with Endpoints(Ping)");
		// On failure the next iteration is queued after 30 seconds instead of the delayMode delay,
		// and no counter or pulse is touched.
		pingChecker.pingEndpoints(new InternetChecker.PingListener() {
			@Override
			public void onFailure() {
				log("ErrorResponse: Handshake with Endpoints(Ping)");
				log("---!! Internet is not available !!---");
				scheduleIteration(30000);

				reportResult("---!! Internet is not available !!---", null);
			}

			@Override
			public void onSuccess() {
				log("Finished: Handshake with Endpoints(Ping)");
				loginStep();
			}
		});
	}

	/**
	 * Builds the row from currentEndpoint, startTimeText, the current GMT time and the log so far;
	 * does nothing without a listener.
	 */
	private void reportResult(String caption, String details) {
		if (listener == null)
			return;

		listener.onItem(new LogEntry(currentEndpoint == RegionHelper.Region.OUTSIDE_CHINA ? "Asia" : "China", caption, details, startTimeText, DateHelper.formatDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), "HH:mm:ss"), log.toString()));
	}

	private void loginStep() {
		if (!canContinue())
			return;

		log("Started: Login process");
		loginTask.startLogin(getProfile(), userName, password, new LoginFlow.Listener() {
			@Override
			public boolean allowAutoSign() {
				if (!canContinue())
					return false;
				isNewUser = true;
				log("Operation: Full Registration");
				return true;
			}

			@Override
			public boolean allowRegister() {
				if (!canContinue())
					return false;
				isNewUser = true;
				log("Operation: Simple Registration");
				return true;
			}

			@Override
			public boolean allowSignIn() {
				if (!canContinue())
					return false;
				log("Operation: Sign In");
				return true;
			}

			@Override
			public void onFailure() {
				log("ErrorResponse: Login process");
				sessionToken = null;
				finishIteration(true, "Login process");
			}

			@Override
			public void onResult(String sessionToken) {
				// An empty token is handled like onFailure: sessionToken is cleared, so
				// finishIteration won't try a deletion.
				if (!TextUtils.isEmpty(sessionToken)) {
					log("Finished: Login process");
					AutoTestRunner.this.sessionToken = sessionToken;
					isNewUser = false;
					connectCentral();
				} else {
					log("ErrorResponse: Login process");
					AutoTestRunner.this.sessionToken = null;
					finishIteration(true, "Login process");
				}
			}
		});
	}

	// False when cancelled or in maintenance; maintenance also schedules the next iteration
	private boolean canContinue() {
		// Cancel is checked before maintenance, so a pending stop wins and no further iteration is
		// scheduled.
		if (handleCancel())
			return false;
		if (checkMaintenance()) {
			scheduleNext();
			return false;
		}
		return true;
	}

	private void connectCentral() {
		if (!canContinue())
			return;

		log("Started: Connecting with Central Endpoint");
		// A timeout ends the iteration as a failure; only onMaintenanceDone moves on to the search
		// step.
		centralConnector.start(new MaintenanceWaiter.Listener() {
			@Override
			public void onTimeout() {
				log("ErrorResponse: Connecting with Central Endpoint");
				finishIteration(true, "Connecting with Central Endpoint");
			}

			@Override
			public void onMaintenanceDone() {
				log("Finished: Connecting with Central Endpoint");
				findPals();
			}
		}, getProfile());
	}

	private void findPals() {
		if (!canContinue())
			return;

		log("Started: Find Pals Action");
		palFinder.start(getProfile(), new MatchSearcher.SearchListener() {
			@Override
			public void onMatchFound() {
				log("Finished: Find Pals Action");
				connectChat();
			}

			@Override
			public boolean isSearchPaused() {
				// Any side effect of canContinue, such as starting a cancel or scheduling the next
				// iteration during maintenance, also happens when the searcher polls this.
				return !canContinue();
			}

			@Override
			public void onNoMatch(String reason) {
				log(String.format("ErrorResponse: Find Pals Action [%s]", reason));
				finishIteration(true, String.format("Find Pals Action [%s]", reason));
			}

			@Override
			public void onSearching(String params) {
				log(String.format("Query parameters: %s", params));
			}
		});
	}

	private void connectChat() {
		if (!canContinue())
			return;

		log("Started: Connecting with Chat Endpoint");
		chatChecker.start(new CheckProfileScheduler.ProfileCheckListener() {
			@Override
			public boolean canCheck() {
				// Checked before each profile check, so a stop or maintenance interrupts the
				// polling between checks.
				if (!canContinue()) {
					return false;
				}
				log("Operation: Check Profiles");
				return true;
			}

			@Override
			public void onProfileFound(String pal) {
				log("Finished: Connecting with Chat Endpoint");
				chatStep(pal);
			}

			@Override
			public void onComplete() {
				log("ErrorResponse: Connecting with Chat Endpoint");
				finishIteration(true, "Connecting with Chat Endpoint");
			}
		});
	}

	private void chatStep(String pal) {
		if (!canContinue())
			return;

		log("Started: Chatting with HP Mirror");
		conversation.start(getProfile(), new ChatStateTracker.StateListener() {
			@Override
			public boolean isAvailable() {
				if (!canContinue())
					return false;

				log("Operation: Conversation");
				return true;
			}

			@Override
			public void onStart() {
				log("Finished: Chatting with HP Mirror");
				translateStep();
			}

			@Override
			public void onStop() {
				log("ErrorResponse: Chatting with HP Mirror");
				finishIteration(true, "Chatting with HP Mirror");
			}
		}, pal);
	}

	private void translateStep() {
		if (!canContinue())
			return;

		log("Started: Translation step");
		translator.start(getProfile(), new WordTranslationProbe.Callback() {
			@Override
			public void onSuccess() {
				log("Finished: Translation step");
				speakStep();
			}

			@Override
			public boolean isStopped() {
				return !canContinue();
			}

			@Override
			public void onTimeout(String reason) {
				log(String.format("ErrorResponse: Translation step [%s]", reason));
				finishIteration(true, String.format("ErrorResponse: Translation step [%s]", reason));
			}

			@Override
			public void onProgress(String params) {
				log(String.format("Query parameters: %s", params));
			}
		});
	}

	private void speakStep() {
		if (!canContinue())
			return;

		log("Started: Speak step");
		speaker.start(getProfile(), new LanguageProbe.Callback() {
			@Override
			public void onSuccess() {
				log("Finished: Speak step");

				// After speech the account is deleted when shouldDeleteAccount holds, otherwise
				// the session is only reset; both paths end in completeIteration on success.
				if (shouldDeleteAccount())
					deleteAccount();
				else
					logoutStep();
			}

			@Override
			public boolean isStopped() {
				return !canContinue();
			}

			@Override
			public void onTimeout(String reason) {
				log(String.format("ErrorResponse: Speak step [%s]", reason));
				finishIteration(true, String.format("ErrorResponse: Speak step [%s]", reason));
			}

			@Override
			public void onProgress(String params) {
				log(String.format("Query parameters: %s", params));
			}
		});
	}

	private void logoutStep() {
		if (!canContinue())
			return;

		log("Started: Logging Out");
		sessionCleaner.scheduleSessionReset(getProfile(), new SessionCleaner.ResultListener() {
			@Override
			public void onSuccess() {
				log("Finished: Logging Out");
				completeIteration();
			}

			@Override
			public void onFailure() {
				log("ErrorResponse: Logging Out");
				finishIteration(true, "Logging Out");
			}
		});
	}

	/**
	 * Resets the session and continues with the callback on both outcomes; a null callback is
	 * skipped.
	 */
	private void afterLogout(final StepCallback callback) {
		sessionCleaner.scheduleSessionReset(getProfile(), new SessionCleaner.ResultListener() {
			@Override
			public void onSuccess() {
				if (callback != null)
					callback.onDone();
			}

			@Override
			public void onFailure() {
				if (callback != null)
					callback.onDone();
			}
		});
	}

	/**
	 * Reads the counter for the current region and user kind, e.g. OUTSIDE_CHINA with isNewUser
	 * false gives defaultOutsideCount.
	 */
	private int currentCount() {
		return currentEndpoint == RegionHelper.Region.OUTSIDE_CHINA ? (isNewUser ? registeredOutsideCount : defaultOutsideCount) : (isNewUser ? registeredChinaCount : defaultChinaCount);
	}

	private void incrementCount() {
		if (currentEndpoint == RegionHelper.Region.OUTSIDE_CHINA) {
			if (isNewUser)
				registeredOutsideCount++;
			else
				defaultOutsideCount++;
		} else {
			if (isNewUser)
				registeredChinaCount++;
			else
				defaultChinaCount++;
		}
	}

	/**
	 * Called on success; zeros both user kinds of the current region only, leaving the other
	 * region's counters.
	 */
	private void resetCount() {
		if (currentEndpoint == RegionHelper.Region.OUTSIDE_CHINA) {
			registeredOutsideCount = 0;
			defaultOutsideCount = 0;
		} else {
			registeredChinaCount = 0;
			defaultChinaCount = 0;
		}
	}

	private void deleteAccount() {
		if (!canContinue())
			return;

		// A failed deletion finishes with deleteAccount false, so finishIteration doesn't try to
		// delete again.
		deleteUser(sessionToken, new ResultCallback() {
			@Override
			public void onResult(boolean result) {
				if (result)
					completeIteration();
				else
					finishIteration(false, "Deleting own user");
			}
		});
	}

	private void scheduleNext() {
		scheduleIteration(nextDelay());
	}


	private int nextDelay() {
		// -1 gives 720000 ms, 1 gives 20000 ms and any other value 180000 ms.
		return delayMode == -1 ? 12 * 60000 : (delayMode == 1 ? 20 * 1000 : 3 * 60000);
	}

	/**
	 * Starts the two-second poll alongside the delayed iteration, so a stop during the wait is
	 * seen within about two seconds.
	 */
	private void scheduleIteration(int delayMs) {
		if (handleCancel())
			return;

		firstRun = false;
		scheduleCheck();
		handleHandler.postDelayed(iterationRunnable, delayMs);
	}

	/**
	 * Records a failure and sends the pulse; the first failure in a row for a region and user kind
	 * is still sent as success, e.g. count 1 sends true and count 2 sends false.
	 */
	private void finishIteration(boolean deleteAccount, final String errorDetail) {
		if (!canContinue())
			return;

		incrementCount();

		// Deletion needs a token and shouldDeleteAccount; the pulse is sent after it whatever the
		// deletion result.
		if (deleteAccount && !TextUtils.isEmpty(sessionToken) && shouldDeleteAccount()) {
			deleteUser(sessionToken, new ResultCallback() {
				@Override
				public void onResult(boolean result) {
					log("Sent result to pulse");
					if (currentCount() > 1)
						sendPulse(currentPulseId(), false, errorDetail);
					else
						sendPulse(currentPulseId(), true, errorDetail);
				}
			});
		} else {
			log("Sent result to pulse");
			if (currentCount() > 1)
				sendPulse(currentPulseId(), false, errorDetail);
			else
				sendPulse(currentPulseId(), true, errorDetail);
		}
	}

	private void completeIteration() {
		if (!canContinue())
			return;

		// A success clears the failure streak of the current region before the pulse goes out.
		resetCount();
		log("Sent result to pulse");
		sendPulse(currentPulseId(), true, null);
	}

	private boolean shouldDeleteAccount() {
		// && binds tighter than ||, so this holds when the other region has registered failures,
		// or when 1800000 ms have passed since startedAt and the current region is
		// initialEndpoint.
		return  hasRegisteredCount() || Calendar.getInstance().getTimeInMillis() >= (startedAt + 30 * 60000) && initialEndpoint == currentEndpoint;
	}

	private boolean hasRegisteredCount() {
		// Looks at the opposite region: on OUTSIDE_CHINA it checks registeredChinaCount, on CHINA
		// registeredOutsideCount.
		return (currentEndpoint == RegionHelper.Region.OUTSIDE_CHINA && registeredChinaCount > 0) || (currentEndpoint == RegionHelper.Region.CHINA && registeredOutsideCount > 0);
	}

	private int currentPulseId() {
		return currentEndpoint == RegionHelper.Region.OUTSIDE_CHINA ? outsidePulseId : chinaPulseId;
	}

	/**
	 * Posts the result to the monitor page mapped from pulseCode, then reports the row and
	 * schedules the next iteration; a failed post is only logged.
	 */
	private void sendPulse(final int pulseCode, final boolean success, final String result) {
		new ServerTask() {
			@Override
			protected void onPostExecute(EmptyResponse data) {
				onResponse(data);
			}

			protected void onResponse(EmptyResponse response) {
				super.onPostExecute(response);

				if (response == null || !response.isSuccessful())
					log("UNABLE to send result to pulse");

				if (success) {
					log("--- Iteration complete. All steps are successful ---");
					reportResult("Complete", null);
				} else {
					log("!!!!! ITERATION ERROR !!!!!");
					reportResult("ErrorResponse", result);
				}

				// During maintenance canContinue has already scheduled the next run, so scheduling
				// here only when it returns true avoids a second post.
				if (canContinue())
					scheduleNext();
			}
		}.execute(new ServerTask.TaskParams((String.format("http://monitor.example/pulse/monitor/MONITOR_TOKEN/%s.html", pulseIds.get(String.valueOf(pulseCode)))), success, result));
	}

	private void deleteUser(String sessionToken, final ResultCallback callback) {
		// Uses the session token as the user id; an exception while building or starting the
		// request reports false at once.
		log(String.format("Started: Deleting own user %s", sessionToken));
		try {
			DeleteAccountRequest request = new DeleteAccountRequest(getProfile().getLanguageTools()).setUserId(sessionToken).setReason("Auto Tests");
			new RequestTask() {
				@Override
				protected void onPostExecute(PlainResponse data) {
					onResponse(data);
				}

				protected void onResponse(PlainResponse response) {
					if (response != null && response.isSuccessful()) {
						log("Finished: Deleting own user");

						// Without registered failures in the other region, a successful deletion
						// restarts the 30-minute window and moves initialEndpoint to the other
						// region, so deletions alternate between regions.
						if (!hasRegisteredCount()) {
							startedAt = Calendar.getInstance().getTimeInMillis();
							initialEndpoint = initialEndpoint != RegionHelper.Region.OUTSIDE_CHINA ? RegionHelper.Region.OUTSIDE_CHINA : RegionHelper.Region.CHINA;
						}

						if (callback != null)
							callback.onResult(true);
					} else {
						log("ErrorResponse: Deleting own user");
						if (callback != null)
							callback.onResult(false);
					}
				}
			}.execute(request);
		} catch (Exception e) {
			log("ErrorResponse: Deleting own user");
			if (callback != null)
				callback.onResult(false);
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * True when a rule exists and disallows use; logs the rule label, plus header and message in
	 * the profile's language when present. An unlisted rule code logs an empty label.
	 */
	private boolean checkMaintenance() {
		MaintenanceRule rule = MaintenanceChecker.getRule();
		boolean hasRule = rule != null && !rule.isAllowed();
		if (hasRule) {
			String rt = "";
			switch (rule.getRuleCode()) {
				case -11:
					rt = "RULE_SESSION_NOT_AVAILABLE";
					break;
				case -10:
					rt = "RULE_INTERNET_NOT_AVAILABLE";
					break;
				case 2:
					rt = "RULE_PROTOCOL";
					break;
				case 1:
					rt = "RULE_UPGRADE";
					break;
				case 0:
					rt = "RULE_MAINTENANCE";
					break;
			}
			String debugMessage = String.format("Maintenance is active: [Rule : %s]", rt);
			String header = rule.getHeader(getProfile().getDispatcher().getLanguageCode());
			if (!TextUtils.isEmpty(header))
				debugMessage = String.format("%s\nHeader: %s", debugMessage, header);
			String message = rule.getMessage(getProfile().getDispatcher().getLanguageCode());
			if (!TextUtils.isEmpty(message))
				debugMessage = String.format("%s\nMessage: %s", debugMessage, message);
			log(debugMessage);
		}

		return hasRule;
	}
}
