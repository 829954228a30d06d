/*
 * List preference whose bound row uses smaller text. The title shrinks to 80% of its current size.
 * The summary is sized from the already reduced title and ends with an ellipsis when it is too
 * long.
 */
package com.zenvitor.android.common.ui.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AdvancedListPreference extends ListPreference{
	public AdvancedListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedListPreference(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		// The size is read in pixels and written back with COMPLEX_UNIT_PX, so no density scaling
		// is applied a second time.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		// This reads the title after it has shrunk. A 20 px title becomes 16 px, so the summary
		// becomes 12.8 px.
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * 0.8f);
		summaryView.setEllipsize(TruncateAt.END);
	}
}
