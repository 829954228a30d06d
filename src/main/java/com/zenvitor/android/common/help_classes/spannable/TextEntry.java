/*
 * Holds replacement text with an optional span, or list of spans, that TextFormatter applies over
 * it.
 */
package com.zenvitor.android.common.help_classes.spannable;

public class TextEntry {
	public final String text;
	public final Object span;
	
	public TextEntry(String text){
		this(text, null);
	}
	
	public TextEntry(String text, Object span){
		this.text = text;
		this.span = span;
	}
}
