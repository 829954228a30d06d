/*
 * Turns a regex match into a TextEntry. The RegexItem maps the matched text to a smiley name; when
 * that name is non-empty, the entry carries a SmileySpan with the current listener, and otherwise
 * it has no span.
 */
package com.zenvitor.android.help_classes.smiles;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spannable.ISpannableReplacer;
import com.zenvitor.android.common.help_classes.spannable.TextEntry;
import com.zenvitor.chat.model.RegexMap;

public class SmileyReplacer implements ISpannableReplacer {

	private final RegexMap.RegexItem resolver;
	private SmileySpan.OnSmileyClickListener listener;
	
	public SmileyReplacer(RegexMap.RegexItem resolver)
	{
		this.resolver = resolver;
	}
	
	/**
	 * Only spans created after this call get the new listener; spans made earlier keep the one
	 * they were given.
	 */
	public SmileyReplacer setListener(SmileySpan.OnSmileyClickListener listener)
	{
		this.listener = listener;
		return this;
	}
	
	@Override
	public TextEntry createEntry(String match) {
		final String name = resolver.getReplacement(match);
		// TextUtils.isEmpty is true for both null and "", so an unmapped match keeps its text with
		// no span.
		if (!TextUtils.isEmpty(name))
			return new TextEntry(match, createSpan(name));
		return new TextEntry(match, null);
	}
	
	/**
	 * Receives the resolved smiley name, not the raw match, despite the parameter name.
	 */
	private SmileySpan createSpan(String match)
	{
		return new SmileySpan(match).setListener(listener);
	}

	@Override
	public int getGroupIndex() {
		return 0;
	}
}
