/*
 * Holds the icon and label of one service row, found in the given view, and keeps them in a shared
 * selected state.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class ServiceItemHolder {
	protected View itemView;
	private ImageView iconView;
	private TextView txtView;
	
	public ServiceItemHolder(View view) {
		itemView = view;
		findViews();
	}

	private void findViews() {
		iconView = (ImageView) itemView.findViewById(R.id.iv_service);
		txtView = (TextView) itemView.findViewById(R.id.tv_service);
	}
	
	public void setIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}
	
	public void setText(String text) {
		txtView.setText(text);
	}
	
	/**
	 * Icon and text are selected together. isSelected reads only the icon, which matches the text
	 * as long as selection changes go through these methods.
	 */
	public void setSelected(boolean value) {
		iconView.setSelected(value);
		txtView.setSelected(value);
	}

	public boolean isSelected() {
		return iconView.isSelected();
	}
	
	/**
	 * Flips the state from the icon's current value, so both views end up in the opposite state.
	 */
	public void toggleSelected() {
		if (iconView.isSelected())
			setSelected(false);
		else
			setSelected(true);
	}
	
	public ImageView getIconView() {
		return iconView;
	}
	
	public TextView getTextView() {
		return txtView;
	}
}
