package com.zenvitor.travel.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Entry point that WeChat calls back after a sign-in. A token it leaves in pendingToken is picked
 * up by the sign-in screen when it resumes.
 *
 * Stand-in: the WeChat SDK is not part of the build, so no sign-in request can be sent and no
 * answer arrives. isWeChatAvailable answers false and the entry closes at once.
 */
public class WXEntryActivity extends Activity {

	public static String pendingToken;

	/**
	 * Starts a WeChat sign-in when WeChat can be used; true means the answer is on its way.
	 */
	public static boolean isWeChatAvailable(Context context) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
