/*
 * Wraps an Intent for the dialog screen, holding a title and a message as string extras.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivityDialog;

public class DialogIntent extends BaseIntent{
	
	public DialogIntent(Context context) {
		super(context);
		// Only the Context constructor adds FLAG_ACTIVITY_NEW_TASK, which Android needs when an
		// activity starts from a non-activity context; setFlags replaces any flags set before it.
		this.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public DialogIntent(Intent intent) {
		super(intent);
	}
	
	@Override
	protected Class getTargetClass() {
		return ActivityDialog.class;
	}

	public String getTitle() {
		return this.requireIntent().getStringExtra("Title");
	}

	public void setMessage(String value) {
		this.requireIntent().putExtra("Message", value);
	}

	public String getMessage() {
		return this.requireIntent().getStringExtra("Message");
	}

}
