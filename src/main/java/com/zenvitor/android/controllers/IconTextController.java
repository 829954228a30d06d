/*
 * Inflates an icon-and-text row with the icon hidden and shows a LanguageListItem's search text in
 * it. The view is tagged with this controller so the controller can be recovered from the row.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.messages.LanguageListItem;
import com.zenvitor.travel.android.R;

public class IconTextController {
	private final Context context;
	
	private View view;
	private TextView textView;
	
	private LanguageListItem recordData;
	
	public IconTextController(Context context) {
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.control_icontext, null);
		view.setTag(this);
		textView = (TextView)view.findViewById(R.id.txtValue);
		view.findViewById(R.id.imgValue).setVisibility(View.GONE);
	}
	
	public View getView() {
		return view;
	}
	
	public void setData(LanguageListItem data) {
		recordData = data;
		// A null item is stored, but the previous text stays on screen.
		if (recordData != null)
			textView.setText(recordData.getSearchText());
	}
}
