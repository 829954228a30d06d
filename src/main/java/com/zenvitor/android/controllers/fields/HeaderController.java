/*
 * Wraps the inHeader block of a settings row and exposes its txtHeader text view, which the other
 * field controllers reach by creating one over the same itemView.
 */
package com.zenvitor.android.controllers.fields;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.controllers.SettingsItemHolder;
import com.zenvitor.travel.android.R;

public class HeaderController extends SettingsItemHolder {
	private View headerView;
	private TextView headerText;

	public HeaderController(View itemView) {
		super(itemView);
		headerView = itemView.findViewById(R.id.inHeader);
		headerText = (TextView) headerView.findViewById(R.id.txtHeader);
	}

	public TextView getHeaderText() {
		return headerText;
	}

	/**
	 * Colors only the header text view, not the whole row.
	 */
	@Override
	public void setBackgroundColor(int color) {
		headerText.setBackgroundColor(color);
	}
}
