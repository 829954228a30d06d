/*
 * Executes one CommitProfileRequest on the AsyncTask background thread and returns its reply as a
 * ResultStatusResponse. Any exception, whether from the request, the cast or an empty argument
 * list, is logged and gives a null result that subclasses must handle.
 */
package com.zenvitor.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.travel.places.CommitProfileRequest;
import com.zenvitor.android.travel.places.ResultStatusResponse;

public abstract class TravelObjectTask extends AsyncTask<CommitProfileRequest, Void, ResultStatusResponse> {

	@Override
	protected ResultStatusResponse doInBackground(CommitProfileRequest... params) {
		return executeRequest(params);
	}

	protected ResultStatusResponse executeRequest(CommitProfileRequest... params) {
		ResultStatusResponse response = null;
		try {
            // Only the first argument is used, and the rest are ignored.
            CommitProfileRequest fileRequest = params[0];
			response = (ResultStatusResponse) fileRequest.execute();
		}
		catch (Exception e) {
            AppLogger.logUntaggedError(e);
		}
		return response;
	}
}
