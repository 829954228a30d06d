/*
 * Callback for a mention click, receiving the data stored in the span.
 */
package com.zenvitor.android.common.help_classes.spannable;

public interface IMentionSpanListener {
	void onMentionClicked(Object data);
}
