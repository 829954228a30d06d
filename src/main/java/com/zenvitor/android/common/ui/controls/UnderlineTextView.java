/*
 * Underlines its text by setting the paint's underline flag in each of its constructors.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is always drawn underlined, like a link.
 */
public class UnderlineTextView extends TextView {

	public UnderlineTextView(Context context) {
		super(context);
		underline();
	}

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		underline();
	}

	public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		underline();
	}

	private void underline() {
		// ORs the flag into the existing paint flags so that flags already set stay on; a later
		// setPaintFlags call without this flag would remove the underline.
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
