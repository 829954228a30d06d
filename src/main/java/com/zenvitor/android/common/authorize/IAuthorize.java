package com.zenvitor.android.common.authorize;

import android.content.Intent;

/**
 * One way of signing in. authorize starts it and names the listener that hears the outcome; the
 * screen hands its activity results on.
 */
public interface IAuthorize {
	void authorize(IAuthorizeListener listener);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	default void setListener(IAuthorizeListener listener) {
		authorize(listener);
	}

	default void handleResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
}
