/*
 * Settings holder that wraps one TextView, found by the default header id or by a caller-supplied
 * id, and forwards text, typeface, color and size calls to it.
 */
package com.zenvitor.android.controllers;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class HeaderTextHolder extends SettingsItemHolder {

	private TextView textView;
	
	public HeaderTextHolder(View v) {
		super(v);
		textView = (TextView) itemView.findViewById(R.id.txtHeader);
	}
	
	public HeaderTextHolder(View v, int navResource) {
		super(v);
		textView = (TextView) itemView.findViewById(navResource);
	}
	
	public TextView getTextView() {
		return textView;
	}
	
	public void setText(CharSequence txt){
		textView.setText(txt);
	}
	
	public void setTypeface(Typeface typeface) {
		textView.setTypeface(typeface);
	}

	/**
	 * Overrides the base holder so the color is applied to the text view.
	 */
	@Override
	public void setBackgroundColor(int color) {
		textView.setBackgroundColor(color);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
	
	/**
	 * TextView treats this size as scaled pixels (sp).
	 */
	public void setTextSize(float size){
		textView.setTextSize(size);
	}
	
}
