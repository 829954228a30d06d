/*
 * Checks internet reachability by pinging the Google and Baidu endpoint wrappers and reports
 * through PingListener. The listener is called on the caller's thread: onFailure, with the
 * exception logged, if pingFirstAvailable throws, otherwise onSuccess.
 */
package com.zenvitor.android.analytics;

import com.zenvitor.android.common.tasks.ping.ConcurrentPing;
import com.zenvitor.android.common.tasks.ping.InternetEndpointWrapper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;

public class InternetChecker {
	public static interface PingListener {
		void onSuccess();
		void onFailure();
	}


	public void pingEndpoints(PingListener listener) {
		try {
			new ConcurrentPing(1, AppConfig.instance.getNetworkConfig().isAdvancedConnection(),
					new InternetEndpointWrapper[]{InternetEndpointWrapper.GOOGLE_ENDPOINT, InternetEndpointWrapper.BAIDU_ENDPOINT}).pingFirstAvailable();
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure();
			AppLogger.logInfo(e);
			return;
		}

		if (listener != null)
			listener.onSuccess();
	}
}
