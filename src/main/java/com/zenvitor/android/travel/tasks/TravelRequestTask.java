/*
 * Signs and executes one SearchAreaRequest on the AsyncTask background thread and returns an
 * AreaSearchResponse. Any exception, including a failed cast or an empty argument list, is logged
 * and returns null, which callers receive as failure.
 */
package com.zenvitor.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.travel.places.SearchAreaRequest;
import com.zenvitor.android.travel.places.AreaSearchResponse;

public class TravelRequestTask extends AsyncTask<SearchAreaRequest, Void, AreaSearchResponse> {

	@Override
	protected AreaSearchResponse doInBackground(SearchAreaRequest... params) {
		return executeRequest(params);
	}

	protected AreaSearchResponse executeRequest(SearchAreaRequest... params) {
        AreaSearchResponse response = null;
		try {
            // Only the first request is used; signing runs before execute.
            SearchAreaRequest request = params[0];
            request.sign();
            response = (AreaSearchResponse) request.execute();
		}
		catch (Exception e) {
            AppLogger.logUntaggedError(e);
		}
		return response;
	}
}
