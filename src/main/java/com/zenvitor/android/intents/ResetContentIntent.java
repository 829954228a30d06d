/*
 * Wraps an Intent for the reset content screen with one message string under the Message key,
 * written by setMessage and read back by getMessage.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivityResetContent;

/**
 * كلاس منشئ لنية إعادة تعيين المحتوى
 */
public class ResetContentIntent extends BaseIntent {
	public ResetContentIntent(Context context) {
		super(context);
	}

	public ResetContentIntent(Intent intent) {
		super(intent);
	}

	@Override
	protected Class getTargetClass() {
		return ActivityResetContent.class;
	}

	@Override
	public String getAction() {
		return null;
	}


	public void setMessage(String value) {
		this.requireIntent().putExtra("Message", value);
	}

	public String getMessage() {
		// Returns null when no message was stored.
		return this.requireIntent().getStringExtra("Message");
	}

}
