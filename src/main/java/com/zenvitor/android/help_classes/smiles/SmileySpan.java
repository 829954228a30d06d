/*
 * A clickable span that holds a smiley string and passes it to its listener on click, if a
 * listener is set; setListener returns the span for chaining.
 */
package com.zenvitor.android.help_classes.smiles;

import android.text.style.ClickableSpan;
import android.view.View;

public class SmileySpan extends ClickableSpan {

	public static interface OnSmileyClickListener {
		public void onSmileyClick(String smileyId);
	}
	
	private final String text;
	private OnSmileyClickListener listener;
	
	public SmileySpan(String text) {
		this.text = text;
	}
	public SmileySpan setListener(OnSmileyClickListener listener) {
		this.listener = listener;
		return this;
	}
	@Override
	public void onClick(View widget) {
		if (listener!=null)
			listener.onSmileyClick(text);
	}

}
