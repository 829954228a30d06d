package com.zenvitor.android.entities.profile;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.SetNicknameRequest;
import com.zenvitor.android.rest.response.UserSuggestionResponse;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

class RestRequestTask  extends AsyncTask<SetNicknameRequest, Void, UserSuggestionResponse.Result2> {
	@Override
	protected UserSuggestionResponse.Result2 doInBackground(SetNicknameRequest... params) {
		try {
			UserSuggestionResponse response = (UserSuggestionResponse) SessionManager.getService().getApi().execute(params[0]);
			if (response != null)
				return response.toResult();
		} catch (Exception e) {
			AppLogger.logError(e);
		}
		return null;
	}
}
