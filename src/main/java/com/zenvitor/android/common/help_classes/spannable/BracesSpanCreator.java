/*
 * Replaces each {text} fragment with the text inside the braces, drawn as a clickable BracesSpan
 * that reports to the listener given at construction.
 */
package com.zenvitor.android.common.help_classes.spannable;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;

import java.util.regex.Pattern;

/**
 * Creator for {@link BracesSpan}
 *
 */
public class BracesSpanCreator implements ISpannableReplacer {
	public static final Pattern bracesPattern = Pattern.compile("\\{(.*?)\\}"); //text inside {}
	public static final Pattern PATTERN = bracesPattern;
	public static final Pattern BRACES_PATTERN = bracesPattern;
	private IBracesSpanListener listener;
	/**
	 * Resolved once through ContextHelper when the class is first loaded, and shared by every span
	 * this class creates.
	 */
	private static final int linkColor = ContextHelper.getColorCompat(R.color.lrp_blue2); 
	
	public BracesSpanCreator(IBracesSpanListener spanListener){
		listener = spanListener;
	}
	
	@Override
	public TextEntry createEntry(String text) {
		return new TextEntry(text, new BracesSpan(linkColor, listener));
	}

	@Override
	public int getGroupIndex() {
		// Group 1 of bracesPattern, so "{Help}" yields entry text "Help" and the braces are
		// dropped.
		return 1;
	}

}
