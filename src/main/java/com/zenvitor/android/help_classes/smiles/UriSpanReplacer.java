/*
 * Wraps each match in a TextEntry that keeps the matched text and attaches a UriSpan built from
 * that same string.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ISpannableReplacer;
import com.zenvitor.android.common.help_classes.spannable.TextEntry;
import com.zenvitor.android.spans.UriSpan;

public class UriSpanReplacer implements ISpannableReplacer {
	public UriSpanReplacer()
	{
	}

	@Override
	public TextEntry createEntry(String match) {
		return new TextEntry(match, new UriSpan(match));
	}

	@Override
	public int getGroupIndex() {
		return 0;
	}
}
