package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Search field that offers the suggestions of its adapter as the user types, from the first
 * character on.
 */
public class ControlSearchCompleteTextView extends AutoCompleteTextView {

	public ControlSearchCompleteTextView(Context context) {
		super(context);
		setThreshold(1);
	}

	public ControlSearchCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
	}

	public ControlSearchCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setThreshold(1);
	}
}
