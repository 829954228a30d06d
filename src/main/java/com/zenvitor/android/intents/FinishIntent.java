/*
 * Builds an Intent for the ActivityFinish screen that always carries task-clearing flags, applied
 * again on each getIntent call.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivityFinish;

/**
 * كلاس منشئ نية إنهاء التطبيق
 */
public class FinishIntent extends BaseIntent {
	
	public FinishIntent(Context context) {
		super(context);
	}

	@Override
	protected Class getTargetClass() {
		return ActivityFinish.class;
	}

	@Override
	public String getAction() {
		return null;
	}

	// مسح المهمة الحالية والأنشطة الموجودة فوق النشاط الهدف
	@Override
	public Intent getIntent() {
		Intent intent = super.getIntent();
		// setFlags replaces rather than adds, so on every call it drops any flag put on the intent
		// earlier.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}
}
