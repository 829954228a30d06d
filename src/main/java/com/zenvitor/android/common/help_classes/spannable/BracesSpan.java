package com.zenvitor.android.common.help_classes.spannable;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn in bold without underline, used for texts between {}
 *
 */

public class BracesSpan extends ClickableSpan {

	private final int textColor;
	private final IBracesSpanListener listener;
	private static final Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

	/**
	 * Create span
	 * @param textColor - color in which text rendered 
	 * @param spanListener - listener that handle link click
	 */
	public BracesSpan(int textColor, IBracesSpanListener spanListener){
		this.textColor = textColor;
		this.listener = spanListener;
	}
	
	@Override
	public void onClick(View widget) {
		// The listener may be null; the span still renders as a link, but clicking it then does
		// nothing.
		if(listener != null)
			listener.onBracesClicked();
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// Overrides the default link look with a fixed color, bold text and no underline.
		ds.setColor(textColor);
		ds.setUnderlineText(false);
		ds.setTypeface(boldTypeface);
	}
}
