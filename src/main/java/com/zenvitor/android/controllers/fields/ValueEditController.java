/*
 * Settings row that combines a header text, a list of views produced by a BaseAdapter, and a
 * button-like value inflated from a ViewStub. setAdapter fills pnlValues and refills it whenever
 * the adapter reports a change, while the button setters inflate the stub on first use.
 */
package com.zenvitor.android.controllers.fields;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.SettingsItemHolder;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.travel.android.R;

public class ValueEditController extends SettingsItemHolder{
	private TextView valueText;
	private LinearLayout valuesPanel;
	private ViewStub editStub;
	private ButtonItemHolder textValue;
	private BaseAdapter adapter;

	public TextView getValueText() {
		if (valueText == null)
			valueText = new HeaderController(itemView).getHeaderText();
		return valueText;
	}

	/**
	 * The holder is cached because a ViewStub can be inflated only once; a second inflate throws
	 * IllegalStateException.
	 */
	public ButtonItemHolder getTextValue() {
		if (textValue == null)
			textValue = new ButtonItemHolder(editStub.inflate());
		return textValue;
	}

	public ValueEditController(View itemView) {
		super(itemView);
		findViews();
	}

	private void findViews() {
		valuesPanel = (LinearLayout) itemView.findViewById(R.id.pnlValues);
		editStub = (ViewStub) itemView.findViewById(R.id.stubViewEdit);
	}

	public void setText(String text) {
		getValueText().setText(text);
	}

	/**
	 * Registers an observer so each notifyDataSetChanged rebuilds the rows, then builds them once
	 * right away.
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
	 * Discards all rows and asks the adapter for new views without recycling. The first row gets
	 * no top margin and each later row gets 2 dp, converted to pixels with the application
	 * context.
	 */
	private void refreshValues() {
		valuesPanel.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == 0){
				params.setMargins(0, 0, 0, 0);
			}else {
				Context context = ProgramHelper.getAppContext();
				params.setMargins(0, DisplayUtils.dpToPx(context, 2.0F), 0, 0);
			}
			valuesPanel.addView(v, params);
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		getTextValue().setClickListener(listener);
	}

	public void setValueWithColorAndSize(String text, int color, int size) {
		getTextValue().setButtonText(text);
		getTextValue().setButtonTextColor(color);
		getTextValue().setButtonBackground(size);

	}
	public void setValueWithColor(String text, int color) {
		getTextValue().setButtonText(text);
		getTextValue().setButtonTextColor(color);

	}

}
