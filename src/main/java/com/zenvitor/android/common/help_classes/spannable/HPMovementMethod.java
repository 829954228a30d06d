/*
 * Link movement method that keeps a long press on a TextView from also clicking the link under the
 * finger.
 */
package com.zenvitor.android.common.help_classes.spannable;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class HPMovementMethod extends LinkMovementMethod implements View.OnLongClickListener {
	private static HPMovementMethod instance;
	/**
	 * Shared by every widget that uses the singleton; set by onLongClick and cleared by the next
	 * ACTION_UP.
	 */
	private boolean longPressed;

	public static HPMovementMethod getInstance() {
		if (instance == null)
			instance = new HPMovementMethod();
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		boolean result;
		// swallow the ACTION_UP that ends a long press so no link is clicked
		if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
			longPressed = false;
			result = true;
		} else {
			result = super.onTouchEvent(widget, buffer, event);
		}

		return result;
	}

	@Override
	public boolean onLongClick(View v) {
		// Has effect only if this object is also registered as the widget's long-click listener;
		// returning false leaves the long click unconsumed.
		longPressed = true;
		return false;
	}
}
