/*
 * Shows one selectable country row (flag, search text and a check box) in a multi-select list.
 * updateView binds the row to a CountryItem and subscribes to that item's icon loads, so a flag
 * that loads later replaces the drawable in place.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.multiselect.Selectable;
import com.zenvitor.android.adapters.multiselect.SelectionHolder;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.travel.android.R;

public class CheckableImageTextItem extends SelectionHolder implements AvatarIconListener {

	private Context context;
	private View view;
	
	private ImageView image;
	private TextView text;
	private CheckBox checkBox;
	private CountryItem item;
	
	public CheckableImageTextItem(Context context){
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.control_icontext_check, null);
		image = (ImageView)view.findViewById(R.id.imgValue);
		text = (TextView)view.findViewById(R.id.txtValue);
		checkBox = (CheckBox)view.findViewById(R.id.chkValue);
		// This compiles only because SelectionHolder is the check-change listener, so every change
		// of the box reaches the holder, whether it comes from a tap or from toggle.
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public View getItemView() {
		return view;
	}

	@Override
	public void updateView(Selectable item, boolean checked, boolean readonly) {
		// Detaches from the previously bound item so that a late icon load for it cannot repaint
		// this reused row. The passed item must be a non-null CountryItem, or the cast or
		// addListener fails.
		if (this.item != null)
			this.item.removeListener(this);
		this.item = (CountryItem)item;
		this.item.addListener(this);
		text.setText(this.item.getSearchText());
		image.setImageDrawable(this.item.getFlag());
		checkBox.setChecked(checked);
		// Read-only rows hide the box unless it is checked: checked=false with readonly=true gives
		// GONE, while checked=true keeps the box visible either way.
		setCheckVisible(checked || !readonly);	
	}
	
	private void setCheckVisible(boolean visible){
		int visibility = visible ? View.VISIBLE : View.GONE;
		if (checkBox.getVisibility() != visibility)
			checkBox.setVisibility(visibility);
	}

	@Override
	public void toggle() {
		// Flipping the box fires the same check-change callback as a tap does.
		checkBox.setChecked(!checkBox.isChecked());
	}
	
	@Override
	public void onIconLoaded(BitmapDrawable avatar) {
		// A null icon is ignored, so the flag set in updateView stays.
		if (avatar != null)
			image.setImageDrawable(avatar); 
	}
}
