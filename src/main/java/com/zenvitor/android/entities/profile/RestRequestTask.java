/*
 * Runs one nickname request on an executor chosen by the caller and hands the parsed suggestion
 * result to a hook that subclasses can override. doInBackground sends only the first request
 * through the session manager and converts the response. Any exception, including an empty
 * argument array or an unexpected response type, is logged and yields null.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.SetNicknameRequest;
import com.zenvitor.android.rest.response.UserSuggestionResponse;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.concurrent.Executor;

class RestRequestTask  extends AsyncTask<SetNicknameRequest, Void, UserSuggestionResponse.Result2> {
	@Override
	protected UserSuggestionResponse.Result2 doInBackground(SetNicknameRequest... params) {
		try {
			UserSuggestionResponse response = (UserSuggestionResponse) SessionManager.getService().getSessionManager().execute(params[0]);
			if (response != null)
				return response.toResult();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return null;
	}

	/**
	 * A failed request gives no result and is only logged above.
	 */
	@Override
	protected void onPostExecute(UserSuggestionResponse.Result2 result) {
		if (result != null)
			onResponse(result);
	}

	/**
	 * Does nothing by default; subclasses override it to act on a successful result.
	 */
	protected void onResponse(UserSuggestionResponse.Result2 result) {
	}

	void start(Executor executor, SetNicknameRequest... params) {
		executeOnExecutor(executor, params);
	}
}
