package com.zenvitor.android.common.help_classes.spannable;

/** replacer for subject text with spans*/
public interface ISpannableReplacer {
	/** Index of the matched regex group that is passed to {@link #createEntry} */
	int getGroupIndex();
	/** Return entry that should be substituted instead of found text
	 *@param text - found text */
	TextEntry createEntry(String text);
}
