/*
 * Wraps an Intent for the moments navigation screen with an int action code and a user id as
 * extras. clearExtras removes both, so the wrapped intent no longer carries them.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;

/**
 * كلاس منشئ نية التنقل في اللحظات
 */
public class NavigationMomentsIntent extends BaseIntent {
	public NavigationMomentsIntent(Context context) {
		super(context);
	}

	public NavigationMomentsIntent(Intent intent) {
		super(intent);
	}

	@Override
	protected Class getTargetClass() {
		return ActivityNavigationMoments.class;
	}

	@Override
	public String getAction() {
		return null;
	}

	public void setActionCode(int action) {
		requireIntent().putExtra("sAction", action);
	}

	public int getActionCode() {
		// Returns 0 when no action code is present.
		return requireIntent().getIntExtra("sAction", 0);
	}

	public void setUserId(String id) {
		requireIntent().putExtra("uId", id);
	}

	public String getUserId() {
		// Returns null when no user id is present.
		return requireIntent().getStringExtra("uId");
	}

	public void clearExtras() {
		// The intent is fetched once and then used for both removals.
		Intent intent = requireIntent();
		intent.removeExtra("sAction");
		intent.removeExtra("uId");
	}

}
