/*
 * Sends a phone-verify request on a background thread through the session manager and returns the
 * attach response only when the call succeeded; a null or unsuccessful response, or any exception,
 * comes back as null. A successful response first passes through handleResponse, which may wrap
 * the returned profile details and hand them to SessionManager.removeItem.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.attach_phone.PhoneVerifyResponse;
import com.zenvitor.android.rest.request.PhoneVerifyRequest;
import com.zenvitor.android.rest.response.AttachPhoneResponse;
import io.fabric.sdk.android.services.concurrency.AsyncTask;

class ProfileFetchTask extends AsyncTask<PhoneVerifyRequest, Integer, AttachPhoneResponse>{
	private final ProfileContext session;
	
	ProfileFetchTask(final ProfileContext session){
		this.session = session;
	}
	
	@Override
	protected AttachPhoneResponse doInBackground(PhoneVerifyRequest... params) {
		AttachPhoneResponse response;
		try {
			// Only the first request is used; calling with no arguments throws, which the catch
			// below turns into a logged null result.
			response = (AttachPhoneResponse)SessionManager.getService().getSessionManager().execute(params[0]);
			if(response != null && response.isSuccessful())
				handleResponse(response);
			else
				response = null;
		}
		catch(Exception e) {
			AppLogger.logUntaggedError(e);
			response = null;
		}
		return response;
	}
	
	protected void handleResponse(AttachPhoneResponse response){
		if(response == null)
			return;
		// Acts only when the attach result is not EMPTY, has error code 0, and the returned user
		// id matches this session's id.
		PhoneVerifyResponse phoneResponse = response.getAttachError();
		if(phoneResponse.equals(PhoneVerifyResponse.EMPTY) || phoneResponse.getCode().intValue() != 0)
			return;
		
		String userId = response.getUserId();
		ProfileDetails details = response.getUserProfile();
		if(userId != null && details != null && session.getId().equals(userId)) {
			SessionManager.removeItem(SessionManager.wrapItem(details));
		}
	}
}
