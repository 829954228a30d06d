/*
 * Settings holder that inflates a ViewStub into a TextView when it is built and forwards text,
 * styling and visibility calls to it.
 */
package com.zenvitor.android.controllers;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

public class StubTextHolder  extends SettingsItemHolder {

	private TextView textView;
	
	public StubTextHolder(View v, int stubId) {
		super(v);
		// ViewStub.inflate replaces the stub in the hierarchy, so the stub id must still be
		// present, and this works only once per item view.
		ViewStub stub = (ViewStub) itemView.findViewById(stubId);
		textView = (TextView) stub.inflate();
	}
	
	public void setText(String txt){
		textView.setText(txt);
	}
	
	@Override
	public void setVisible(boolean visibility) {
		// Uses GONE rather than INVISIBLE, so hidden text takes no space.
		textView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
	
	public void setTypeface(Typeface typeface) {
		textView.setTypeface(typeface);
	}
	
	public void setGravity(int gravity) {
		textView.setGravity(gravity);
	}
	
}
