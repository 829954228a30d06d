/*
 * Clickable text span that paints its link in a fixed color and forwards clicks, with itself and
 * the clicked view, to an optional listener; the public tag field lets callers tell spans apart.
 */
package com.zenvitor.android.spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorLinkSpan extends ClickableSpan {
	private int linkColor;
	private OnSpanClickListener listener;
	public Object tag;

	public ColorLinkSpan(int linkColor) {
		this.linkColor = linkColor;
	}
	
	public void setListener(OnSpanClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View view) {
		if (listener != null)
			listener.onSpanClick(this, view);
	}

    @Override
    public void updateDrawState(TextPaint ds) {
		// Set before the base call so the inherited drawing picks up this color instead of the
		// theme's link color.
		ds.linkColor = linkColor;
        super.updateDrawState(ds);
    }
    
    public interface OnSpanClickListener {
    	public void onSpanClick(ColorLinkSpan span, View view);
    }
}
