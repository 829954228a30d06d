/*
 * Resets the current session after a five-second delay by dispatching a ResponseBundle with the
 * profile's user id and error response -1 through SessionManager, then calls onSuccess on the
 * executor's thread. onFailure is called only if scheduling throws; a profile without details
 * returns with neither callback.
 */
package com.zenvitor.android.analytics;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ResponseBundle;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.push.ManagerNotification;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SessionCleaner {
	public static interface ResultListener {
		void onSuccess();
		void onFailure();
	}


	public void scheduleSessionReset(final ProfileContext profile, final ResultListener listener) {
		try {
			// A failure to cancel notifications is logged and doesn't stop the reset.
			ManagerNotification.cancelAllNotifications();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		final ProfileDetails details = profile.getDetails();
		if (details == null)
			return;

		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		try {
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					ResponseBundle messageSMC = new ResponseBundle();
					messageSMC.setUser(details.getUserId());
					messageSMC.setErrorResponse(-1);
					SessionManager.dispatchMessage(messageSMC);

					if (listener != null)
						listener.onSuccess();
				}
			}, 5000, TimeUnit.MILLISECONDS);
			// By default a scheduled executor still runs delayed tasks already queued after
			// shutdown, so the reset happens and the thread then ends.
			executor.shutdown();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			if (listener != null)
				listener.onFailure();
		}
	}
}
