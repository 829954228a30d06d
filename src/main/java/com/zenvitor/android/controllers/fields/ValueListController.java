/*
 * Settings row with a header text and a vertical list of views taken from a BaseAdapter;
 * setAdapter builds the list, and an observer rebuilds it on each data change.
 */
package com.zenvitor.android.controllers.fields;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.controllers.SettingsItemHolder;
import com.zenvitor.android.help_classes.AppInfoHelpers;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.travel.android.R;

public class ValueListController extends SettingsItemHolder {
	private TextView valueText;
	private LinearLayout valuesPanel;
	private BaseAdapter adapter;

	public TextView getValueText() {
		if (valueText == null)
			valueText = new HeaderController(itemView).getHeaderText();
		return valueText;
	}

	public ValueListController(View itemView) {
		super(itemView);
		findViews();
	}

	private void findViews() {
		valuesPanel = (LinearLayout) itemView.findViewById(R.id.pnlValues);
	}

	public void setText(String text) {
		getValueText().setText(text);
	}

	/**
	 * The new adapter is rendered immediately, so the panel shows its current items without
	 * waiting for a change event.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				refreshValues();
			}
		});
		refreshValues();
	}

	/**
	 * Rebuilds from scratch with no view recycling, so an empty adapter leaves the panel empty.
	 * The first row sits flush and each later row gets a 4 dp top margin, so three rows get
	 * margins of 0, 4 dp and 4 dp.
	 */
	private void refreshValues() {
		valuesPanel.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			int spinnerHeight = AppInfoHelpers.DeviceHelper.getScreenHeight() / 32;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				Context context = ProgramHelper.getAppContext();
				params.setMargins(0, DisplayUtils.dpToPx(context, 4.0F), 0, 0);
			}
			valuesPanel.addView(v, params);
		}
	}
}
