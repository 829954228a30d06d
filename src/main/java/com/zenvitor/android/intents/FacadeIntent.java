/*
 * Builds an Intent for the ActivityFacadeNew screen with no action and no extras; it has only a
 * Context constructor, so it launches and does not read an incoming intent.
 */
package com.zenvitor.android.intents;

import android.content.Context;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivityFacadeNew;

/**
 * كلاس منشئ نية الواجهة
 */
public class FacadeIntent extends BaseIntent {
	
	public FacadeIntent(Context context) {
		super(context);
	}

	@Override
	protected Class getTargetClass() {
		return ActivityFacadeNew.class;
	}

	@Override
	public String getAction() {
		return null;
	}
}
