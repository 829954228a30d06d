/*
 * Plain preference that shows a text value in the row's widget frame, next to the scaled-down
 * title and summary. The value is kept in a field. A value set before binding appears on the next
 * bind, and a value set after binding goes straight into the current view.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdvancedTextPreference extends Preference{
	public AdvancedTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvancedTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedTextPreference(Context context) {
		super(context);
	}

	private LinearLayout widgetFrame;
	/**
	 * Null until the first bind, which is why setValue checks it.
	 */
	private TextView valueView;
	/**
	 * Survives rebinds and is copied into each newly created value view.
	 */
	private String value;
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		// The summary is sized from the reduced title. A 20 px title gives a 16 px title and a
		// 12.8 px summary.
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		summaryView.setEllipsize(TruncateAt.END);
		widgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
		// A fresh TextView is created and added to the widget frame on every bind.
		valueView = new TextView(getContext());
		// The value is sized at 0.9 of the reduced title. A 16 px title gives 14.4 px.
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.9f);
		valueView.setTextColor(titleView.getCurrentTextColor());
		valueView.setTypeface(valueView.getTypeface());
		valueView.setGravity(Gravity.CENTER_VERTICAL);
		valueView.setMaxLines(2);
		valueView.setEllipsize(TruncateAt.END);
		// Full frame height lets CENTER_VERTICAL align the text with the row's middle.
		widgetFrame.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The frame is forced visible, since a preference without a widget layout leaves it
		// hidden.
		widgetFrame.setVisibility(View.VISIBLE);
		// A null or empty value leaves the new view blank.
		if(!TextUtils.isEmpty(value))
			valueView.setText(value);
	}
	
	/**
	 * Stores the value for future binds. If a view is already bound, the value is written there
	 * too. Null or empty values go straight through here, unlike in onBindView.
	 */
	public void setValue(String value){
		this.value = value;
		if(valueView != null)
			valueView.setText(value);
	}
}
