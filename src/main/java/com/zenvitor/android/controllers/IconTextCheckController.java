/*
 * Binds language entries from a multiselect list to one reused row that shows a flag, the entry's
 * search text and a checkbox. On each updateView the controller removes itself as a view listener
 * from the previous item and adds itself to the new one, so setImage calls reach only the row that
 * currently shows that item. The checkbox's change listener is this controller, so toggle() and
 * updateView's setChecked both go through that same handling.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.multiselect.SelectionHolder;
import com.zenvitor.android.adapters.multiselect.Selectable;
import com.zenvitor.android.common.controllers.IViewLanguage;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.travel.android.R;

public class IconTextCheckController extends SelectionHolder implements IViewLanguage {

	private Context context;
	private View view;
	private CheckBox check;
	private LanguageItem item;
	private ImageView icon;
	private TextView text;
	
	public IconTextCheckController(Context context){
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.control_icontext_check, null);
		icon = (ImageView) view.findViewById(R.id.imgValue);
		text = (TextView) view.findViewById(R.id.txtValue);
		check = (CheckBox) view.findViewById(R.id.chkValue);
		check.setOnCheckedChangeListener(this);
	}
	
	@Override
	public View getItemView() {
		return view;
	}
	
	@Override
	public void updateView(Selectable item, boolean isActive, boolean isMultiselectActive){
		if (this.item != null)
			this.item.removeViewListener(this);
		// Throws ClassCastException if the selectable is not a LanguageItem.
		this.item = (LanguageItem)item;
		this.item.addViewListener(this);
		text.setText(this.item.getSearchText());
		icon.setImageDrawable(this.item.getFlag());
		check.setChecked(isActive);
		// The box is hidden only when multiselect is on and this row is not active; for example,
		// isActive=false with isMultiselectActive=true gives GONE.
		setCheckVisible(isActive || isMultiselectActive == false);
	}

	private void setCheckVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (check.getVisibility() != visibility)
            check.setVisibility(visibility);
	}

	@Override
	public void toggle() {
		check.setChecked(!check.isChecked());
	}

	@Override
	public void setImage(BitmapDrawable drawable) {
		if (drawable != null) {
			icon.setImageDrawable(drawable);
		}
	}

}
