/*
 * Callback for a click on a braces span; it receives no arguments.
 */
package com.zenvitor.android.common.help_classes.spannable;

public interface IBracesSpanListener {
	void onBracesClicked();
}
