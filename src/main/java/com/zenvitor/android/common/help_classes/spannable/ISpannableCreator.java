package com.zenvitor.android.common.help_classes.spannable;

/** Creator for custom spans */
public interface ISpannableCreator {
	/** Index of the matched regex group that is passed to {@link #createSpan} */
	int getGroupIndex();
	/**
	 * Return null to leave the match unstyled; applySpans then sets no span for it.
	 */
	Object createSpan(String subject);
}
