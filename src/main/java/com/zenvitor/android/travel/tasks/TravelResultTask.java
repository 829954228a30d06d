/*
 * Executes one ClearProfileRequest on the AsyncTask background thread and returns its reply as an
 * AuthStatusResponse. Any exception, including a failed cast or an empty argument list, is logged
 * and produces null, so subclasses should treat null as failure.
 */
package com.zenvitor.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.travel.places.ClearProfileRequest;
import com.zenvitor.android.travel.places.AuthStatusResponse;

public abstract class TravelResultTask extends AsyncTask<ClearProfileRequest, Void, AuthStatusResponse> {

	@Override
	protected AuthStatusResponse doInBackground(ClearProfileRequest... params) {
		return executeRequest(params);
	}

	protected AuthStatusResponse executeRequest(ClearProfileRequest... params) {
		AuthStatusResponse response = null;
		try {
            // Only the first argument is used, and any others are ignored.
            ClearProfileRequest fileRequest = params[0];
			response = (AuthStatusResponse) fileRequest.execute();
		}
		catch (Exception e) {
            AppLogger.logUntaggedError(e);
		}
		return response;
	}
}
