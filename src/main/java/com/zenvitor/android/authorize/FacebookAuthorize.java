/*
 * Runs a Facebook SDK login and reports its outcome to the listener passed to authorize. authorize
 * logs out any earlier session, stores the listener and reports status 1 under code 2. It then
 * registers a callback and starts a read-permission login on the listener's activity. The host
 * activity must forward its activity results to onActivityResult so the callback manager can
 * deliver onSuccess, onCancel or onError. A token and user id become a request sent under code 1,
 * while cancel, error or a missing token report status 0 under code 2.
 */
package com.zenvitor.android.authorize;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenvitor.android.common.authorize.IAuthorize;
import com.zenvitor.android.common.authorize.IAuthorizeListener;
import com.zenvitor.android.controller.NullAccessController;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.request.RelationBRequest;

import java.util.Arrays;

public class FacebookAuthorize implements IAuthorize
{
	private CallbackManager callbackManager;
	private IAuthorizeListener listener;
	final private static String[] PERMISSIONS = new String[] {
	        "public_profile",
	        "user_friends",
	        "user_birthday",
	        "user_hometown",
	        "user_photos",
	        "email"
	};
	
	/**
	 * Initializes the SDK with the application context before any login call uses it.
	 */
	public FacebookAuthorize() {
		FacebookSdk.sdkInitialize(ProgramHelper.getContext());
    }

	@Override
	public void authorize(IAuthorizeListener oRequestHandler) {
		// With a null listener the call does nothing and sends no status.
		if (oRequestHandler != null) {
			LoginManager.getInstance().logOut();
			FacebookSdk.isInitialized();
			listener = oRequestHandler;				
			notifySuccess();
			loginWithFacebook();
		}
	}

	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent oData) {
		// A result that arrives before loginWithFacebook has created the callback manager is
		// reported as a failure.
		if (callbackManager != null)
			callbackManager.onActivityResult(nRequestCode, nResultCode, oData);		
		else
			notifyFailure();
	}
	
	private void loginWithFacebook() {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				if (loginResult == null || loginResult.getAccessToken() == null)
					notifyFailure();						
				else {
		   			try {
		   				AccessToken token = loginResult.getAccessToken();
		   				RelationBRequest authKey = new RelationBRequest(new NullAccessController(), token.getToken(), token.getUserId());
		   				listener.onResult(FacebookAuthorize.class, 1, authKey);		   				
		   			}
		   			catch (Exception e) {
		   				AppLogger.logUntaggedError(e);	
		   				notifyFailure();
		   			}
				}	
			}
			
			@Override
			public void onCancel() {
				notifyFailure();
			}
			
			@Override
			public void onError(FacebookException error) {
				notifyFailure();
                AppLogger.logUntaggedError(error);
			}
		});
		// Needs listener to be set already, because the login is launched from the listener's
		// activity.
		LoginManager.getInstance().logInWithReadPermissions(listener.getActivity(), Arrays.asList(PERMISSIONS));
	}
	
	private void notifySuccess() {
		listener.onResult(FacebookAuthorize.class, 2, 1);
	}
	
	private void notifyFailure() {
		listener.onResult(FacebookAuthorize.class, 2, 0);
	}

}
