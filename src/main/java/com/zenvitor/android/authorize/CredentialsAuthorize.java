/*
 * Turns email and password-hash sign-in, registration, saved-profile login and a finished profile
 * into events for the listener given to authorize. authorize only stores that listener. Each later
 * method builds a request with a NullAccessController and forwards it with a code: 1 for a login
 * request, 2 for registration or saved-profile requests, and 3 for the resulting profile.
 * authorize must therefore run before any other method, or listener is still null when they call
 * it.
 */
package com.zenvitor.android.authorize;

import android.content.Intent;

import com.zenvitor.android.common.authorize.EnvironmentException;
import com.zenvitor.android.common.authorize.IAuthorize;
import com.zenvitor.android.common.authorize.IAuthorizeListener;
import com.zenvitor.android.controller.NullAccessController;
import com.zenvitor.android.entities.profile.AccountProfile;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.rest.request.DeviceRegistrationRequest;
import com.zenvitor.android.rest.request.LoginRequest;
import com.zenvitor.android.rest.request.MembersRequest;

public class CredentialsAuthorize implements IAuthorize {
	private IAuthorizeListener listener;

	@Override
	public void authorize(IAuthorizeListener oListener) {
		listener = oListener;		
	}

	/**
	 * Left empty because this flow starts no activity, so there is no result to route.
	 */
	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent oData) {
	}
	
	public void signIn(String sEmail, String sPasswordHash) throws EnvironmentException {
		LoginRequest req = new LoginRequest(new NullAccessController(), sEmail, sPasswordHash);
		listener.onResult(CredentialsAuthorize.class, 1, req);		
	}
	
	public void register(String sEmail, String sPasswordHash) throws EnvironmentException {
		listener.onResult(CredentialsAuthorize.class, 2, new DeviceRegistrationRequest(new NullAccessController()).setEmail(sEmail).setPasswordHash(sPasswordHash));
	}
	
	public void loginWithSavedProfile(AccountProfile oProfile) throws EnvironmentException {
		MembersRequest req = new MembersRequest(new NullAccessController(), oProfile);
		listener.onResult(CredentialsAuthorize.class, 2, req);
	}
	
	public void finishWithProfile(ProfileDetails oResultProfile) throws EnvironmentException {
		listener.onResult(CredentialsAuthorize.class, 3, oResultProfile);
	}
}
