/*
 * Settings row that shows a header text and a value text, creating both lazily: the header comes
 * from a HeaderController over the same itemView, and the value view is inflated into pnlValue on
 * first use.
 */
package com.zenvitor.android.controllers.fields;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.controllers.SettingsItemHolder;
import com.zenvitor.travel.android.R;

public class TextValueController extends SettingsItemHolder {
	private TextView headerText;
	private LinearLayout headerPanel;
	private TextView valueView;
	private LinearLayout valueContainer;
	public TextView getHeaderText() {
		if (headerText == null)
			headerText = new HeaderController(itemView).getHeaderText();
		return headerText;
	}
	/**
	 * The first call clears pnlValue and adds a freshly inflated view that fills it; later calls
	 * reuse that view. valueContainer must already be set, which the constructor does.
	 */
	public TextView getValueView() {
		if (valueView == null){
			valueView = (TextView) LayoutInflater.from(itemView.getContext())
					.inflate(R.layout.control_staruser_txtvalue, null);
			valueContainer.removeAllViews();
			valueContainer.addView(valueView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		return valueView;
	}
	
	

	public TextValueController(View itemView) {
		super(itemView);
		findViews();
	}

	private void findViews() {
		valueContainer = (LinearLayout) itemView.findViewById(R.id.pnlValue);
		headerPanel = (LinearLayout) itemView.findViewById(R.id.pnlHeader);
	}

	public void setHeaderText(CharSequence text) {
		getHeaderText().setText(text);
	}

	public void setValueText(CharSequence text) {
		getValueView().setText(text);
	}

	/**
	 * color must be a string Color.parseColor accepts, such as "#FF0000"; otherwise it throws
	 * IllegalArgumentException after the text is already set.
	 */
	public void setValueStyle(CharSequence text, String color, float size) {
		getValueView().setText(text);
		getValueView().setTextColor(Color.parseColor(color));
		getValueView().setTextSize(size);
	}
}
