/*
 * Wraps an Intent for the moments notice screen that carries one int action code under the sAction
 * key, which the receiver can read and then remove with clearAction.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivityMomentsNotice;

/**
 * كلاس منشئ لإشعارات اللحظات
 */
public class MomentsNoticeIntent extends BaseIntent {
	public MomentsNoticeIntent(Context context) {
		super(context);
	}

	public MomentsNoticeIntent(Intent intent) {
		super(intent);
	}

	@Override
	protected Class getTargetClass() {
		return ActivityMomentsNotice.class;
	}

	@Override
	public String getAction() {
		return null;
	}

	public void setActionCode(int action) {
		requireIntent().putExtra("sAction", action);
	}

	public int getActionCode() {
		// Returns 0 when no code is stored, which includes the state after clearAction.
		return requireIntent().getIntExtra("sAction", 0);
	}

	public void clearAction() {
		requireIntent().removeExtra("sAction");
	}
}
