/*
 * Switch preference that keeps its switch but uses smaller text. The title drops to 80% of its
 * size, and the summary is sized from the reduced title and ellipsized at the end.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AdvancedSwitchPreference extends SwitchPreference {

	public AdvancedSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvancedSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedSwitchPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		// Pixel units are used because getTextSize returns pixels.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		// This reads the title after it has shrunk. A 20 px title gives a 16 px title and a 12.8
		// px summary.
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		summaryView.setEllipsize(TruncateAt.END);
	}

}
