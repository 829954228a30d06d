/*
 * Lets the user pick a Google account, fetches an OAuth2 token for it off the main thread, and
 * hands the listener a request built from that token. authorize stores the listener and calls
 * requestAccount, which reports status 1 under code 2 and opens the account picker with request
 * code 1000. The host must route activity results to onActivityResult. Request 1000 with a picked
 * account starts fetchToken, and request 1001, used by the Play Services recovery screens, reopens
 * the picker on success. Failures report status 0 under code 2.
 */
package com.zenvitor.android.authorize;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenvitor.android.common.authorize.IAuthorize;
import com.zenvitor.android.common.authorize.IAuthorizeListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.controller.NullAccessController;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.RelationCRequest;

public class GoogleAuthorize implements IAuthorize {

	private IAuthorizeListener listener;
	
	@Override
	public void authorize(IAuthorizeListener oRequestHandler) {
		if (oRequestHandler != null) {
			listener = oRequestHandler;
			requestAccount();
		}
	}
	
	/**
	 * Any exception while building or starting the picker intent is logged and reported as a
	 * failure, so the listener still receives a final status.
	 */
	private void requestAccount() {
		notifySuccess();
		
		try {
			String[] sTypes = new String[] { "com.google" };
			Intent intent = AccountPicker.newChooseAccountIntent(null, null, sTypes, false, null, null, null, null);
			listener.getActivity().startActivityForResult(intent, 1000);
		}
		catch (Exception e) {
			AppLogger.logUntaggedError(e);
			notifyFailure();
		}
	}
	
	/**
	 * Expects the email from the picker result. The blocking token call runs in doInBackground,
	 * and the listener is called back only in onPostExecute, on the main thread.
	 */
	private void fetchToken(String sEmail) {					
		new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... xArgs) {
	            String sToken = null;
	    		String sAction = "https://www.googleapis.com/auth/plus.login";
	    		String sMode = "profile";
	    		String sAddition = "email";
	    		final String SCOPE = String.format("oauth2: %s %s %s", sAction, sMode, sAddition);
	    		final Activity activity = listener.getActivity();
	    		
	            try {
	                sToken = GoogleAuthUtil.getToken(activity, sEmail, SCOPE);
	            } catch (UserRecoverableAuthException e) {
	            	showPlayServicesError(e);
	            } catch (Exception e) {
	                AppLogger.logUntaggedError(e);
	            }
	            
	            return sToken;
	        }
	        
	        @Override
	        protected void onPostExecute(String sToken)
	        {	            
	        	if (listener != null) {
	    			if (TextUtils.isEmpty(sToken)) {
	    				notifyFailure();
	    			}
	    			else {
	    				RelationCRequest req = null;
						try {
							req = new RelationCRequest(new NullAccessController(), sToken);
							listener.onResult(GoogleAuthorize.class, 1, req);
						} catch (Exception e) {
				            AppLogger.logUntaggedError(e);
				            notifyFailure();
						}
	    				
	    			}
	        	}
	        }
		}.execute();
	}

	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent oData) {
		// Under request 1000, result codes other than OK or CANCELED are ignored; any request code
		// other than 1000 or 1001 counts as a failure.
		if (nRequestCode == 1000) {			
			if (nResultCode == Activity.RESULT_OK)
				fetchToken(oData.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
			else if (nResultCode == Activity.RESULT_CANCELED)
				notifyFailure();			
		}
		else if (nRequestCode == 1001) {			
			if (nResultCode == Activity.RESULT_OK)				
				requestAccount();
			else
				notifyFailure();			
		}
		else {
			notifyFailure();
		}
	}
	
	/**
	 * Posts to the UI thread because fetchToken calls it from a background thread. Availability
	 * errors show the Play Services error dialog, and other recoverable errors launch their fix-up
	 * intent, both with request code 1001. The availability type is checked first because it is a
	 * subclass of UserRecoverableAuthException; any other exception type is ignored.
	 */
	public void showPlayServicesError(Exception e) {
		final Activity activity = listener.getActivity();
		final Exception exception = e;		
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	if (exception instanceof GooglePlayServicesAvailabilityException) {
		    		int statusCode = ((GooglePlayServicesAvailabilityException)exception).getConnectionStatusCode();
		    		Dialog d = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 1001);
		    		DialogContainer dc = new DialogContainer(d);
		    		dc.show();
		    	}
		    	else if (exception instanceof UserRecoverableAuthException) {
		    		activity.startActivityForResult(((UserRecoverableAuthException)exception).getIntent(), 1001);
		    	}
			}
		});
	}
	
	private void notifySuccess() {
		listener.onResult(GoogleAuthorize.class, 2, 1);
	}
	
	private void notifyFailure() {		
		listener.onResult(GoogleAuthorize.class, 2, 0);
	}
}
