/*
 * Clickable span for a mention, drawn bold in a fixed blue without underline, that hands its
 * opaque data object back to the listener when clicked.
 */
package com.zenvitor.android.common.help_classes.spannable;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;

public class MentionSpan extends ClickableSpan {

	/**
	 * Resolved once through ContextHelper when the class is first loaded, and shared by all
	 * mentions.
	 */
	private final static int linkColor = ContextHelper.getColorCompat(R.color.lrp_blue2);
	private final IMentionSpanListener listener;
	private Object data;
	
	private static final Typeface boldTypeface = Typeface.create(
			Typeface.DEFAULT, Typeface.BOLD);

	public MentionSpan(Object data, IMentionSpanListener spanListener) {
		this.data = data;
		this.listener = spanListener;
	}

	@Override
	public void onClick(View widget) {
		// With a null listener the span still looks like a link but ignores clicks.
		if (listener != null)
			listener.onMentionClicked(data);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(linkColor);
		ds.setUnderlineText(false);
		ds.setTypeface(boldTypeface);
	}
}
