/*
 * Checkbox preference shown without its checkbox. It scales the title and summary down like the
 * other preferences here. It then removes the checkbox's enclosing container from the row, leaving
 * only the text.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdvancedPreferenceButton extends CheckBoxPreference {

	public AdvancedPreferenceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvancedPreferenceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedPreferenceButton(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		// Pixel units keep the scaled value from being density-converted again.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		// This uses the already reduced title size. A 20 px title gives 16 px, and the summary
		// gets 12.8 px.
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		summaryView.setEllipsize(TruncateAt.END);
		// Removes the checkbox's parent container from the row root. This requires the row view to
		// be a ViewGroup that directly contains that parent.
		View checkboxView = view.findViewById(android.R.id.checkbox);
		((ViewGroup)view).removeView((View)checkboxView.getParent());
	}
}
