/*
 * Renders one LanguageListItem in a multi-select list as a text row with a checkbox, with the icon
 * hidden. This object is registered as the checkbox's change listener, so the handling inherited
 * from SelectionHolder sees each state change, including changes caused by updateView and toggle.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.multiselect.Selectable;
import com.zenvitor.android.adapters.multiselect.SelectionHolder;
import com.zenvitor.android.messages.LanguageListItem;
import com.zenvitor.travel.android.R;

public class MultiSelectIconTextController extends SelectionHolder {
	private final Context context;
	
	private View view;
	private TextView textView;
	private CheckBox checkBox;
	private ImageView imageView;
	
	private LanguageListItem data;
	
	public MultiSelectIconTextController(Context context) {
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.control_icontext_check, null);
		imageView = (ImageView)view.findViewById(R.id.imgValue);
		textView = (TextView)view.findViewById(R.id.txtValue);
		checkBox = (CheckBox)view.findViewById(R.id.chkValue);
		imageView.setVisibility(View.GONE);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public View getItemView() {
		return view;
	}

	@Override
	public void updateView(Selectable item, boolean selected, boolean readOnly) {
		data = (LanguageListItem)item;
        textView.setText(data.getSearchText());
        checkBox.setChecked(selected);
        // An unselected row in read-only mode hides its checkbox. A row that is selected, or not
        // read-only, shows it.
        setCheckVisible(selected || !readOnly);
	}
	
	private void setCheckVisible(boolean visible) {
		int v = (visible)?View.VISIBLE:View.GONE;
		// Visibility is written only when it actually differs from the current value.
		if (checkBox.getVisibility() != v)
			checkBox.setVisibility(v);
	}

	@Override
	public void toggle() {
		checkBox.setChecked(!checkBox.isChecked());
	}
}
