/*
 * Runs the pending install-protocol steps on a background thread, from the stored protocol plus
 * one up to 4, and saves each step's version once it applies. The run is padded to a minimum
 * duration. The result is false when any step or other code throws.
 */
package com.zenvitor.android.update_install_protocol;

import android.os.AsyncTask;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.util.concurrent.TimeUnit;

public abstract class UpdateTask extends AsyncTask<Void, Void, Boolean> {

	public UpdateTask() {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return runUpdate(params);
	}

	protected Boolean runUpdate(Void... params) {
		boolean b = true;
		try {
			long time = System.nanoTime();
			PatchStepFactory factory = new PatchStepFactory();
			int nNextVersion = AppConfig.instance.getInstallationProtocol() + 1;

			// For example, a stored protocol of 2 runs steps 3 and 4, while a stored value of 4 or
			// higher runs nothing.
			for (int n = nNextVersion; n <= 4; ++n) {
				PatchStep step = factory.createStep(n);
				if (step != null) {
					step.apply(null);
					// Recorded only after apply returns, so a failed step stays pending and later
					// steps are not tried.
					AppConfig.instance.setInstallationProtocol(step.getVersion());
				}
			}
			// Example: with the 5000 ms minimum and 1200 ms spent, diff is 3800 and the thread
			// sleeps that long.
			long diff = getMinDurationMillis() - TimeUnit.MILLISECONDS.convert(System.nanoTime() - time, TimeUnit.NANOSECONDS);
			if (diff > 0) {
				try {
					Thread.sleep(diff);
				} catch (InterruptedException ex) {

				}
			}
		} catch (PatchException ex) {
			AppLogger.logUntaggedError(ex);
			b = false;
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
			b = false;
		}
		return b;
	}

	protected int getMinDurationMillis() {
		return 5000;
	}

}
