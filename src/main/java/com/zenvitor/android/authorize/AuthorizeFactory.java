/*
 * Hands out one lazily created authorizer per sign-in provider from one process-wide factory, so
 * repeated calls for the same provider return the same object and whatever listener or SDK state
 * it holds is reused.
 */
package com.zenvitor.android.authorize;

import com.zenvitor.android.common.authorize.IAuthorize;

public class AuthorizeFactory {
	private static AuthorizeFactory instance;

	/**
	 * Creates the factory on the first call and returns that same object on every later call.
	 */
	public static AuthorizeFactory getInstance() {
		if (instance == null)
			instance = new AuthorizeFactory();
		return instance;
	}

	public IAuthorize getGoogleAuthorize() {
		if (googleAuthorize == null)
			googleAuthorize = new GoogleAuthorize();
		return googleAuthorize;
	}

	public IAuthorize getFacebookAuthorize() {
		if (facebookAuthorize == null)
			facebookAuthorize = new FacebookAuthorize();
		return facebookAuthorize;
	}

	public IAuthorize getQqAuthorize() {
		if (qqAuthorize == null)
			qqAuthorize = new QqAuthorize();
		return qqAuthorize;
	}
	
	public IAuthorize getCredentialsAuthorize() {
		if (credentialsAuthorize == null)
			credentialsAuthorize = new CredentialsAuthorize();
		return credentialsAuthorize;
	}
	
	private GoogleAuthorize googleAuthorize;
	private FacebookAuthorize facebookAuthorize;
	private QqAuthorize qqAuthorize;
	private CredentialsAuthorize credentialsAuthorize;
}
