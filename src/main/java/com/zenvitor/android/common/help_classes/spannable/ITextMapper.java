package com.zenvitor.android.common.help_classes.spannable;

/** Maps some text to another*/
public interface ITextMapper {
	/**
	 * Gets the whole match; a null result is appended as the text "null".
	 */
	String map(String str);
}
