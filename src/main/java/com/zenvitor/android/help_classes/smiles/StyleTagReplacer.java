/*
 * Replaces a tag match with a bold TextEntry whose text comes from a VocabClickableSpan resolved
 * through either the supplied cache or the profile's default cache. Only the bold style is
 * attached to the entry, not the span itself.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ISpannableReplacer;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextEntry;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.vocabcache.VocabCache;
import com.zenvitor.android.spans.VocabClickableSpan;

public class StyleTagReplacer extends ProfileHolder implements ISpannableReplacer {

	private final PhraseBookItem config;
	private final VocabCache listener;
	
	public StyleTagReplacer(PhraseBookItem config, VocabCache listener, ProfileContext profile) {
		super(profile);
		this.config = config;
		this.listener = listener;
	}
	
	@Override
	public TextEntry createEntry(String match) {
		// The match must have at least four characters or substring throws; for example "[|a:b|]"
		// gives "a:b", which splits into ["a", "b"].
		String id = match.substring(2, match.length() - 2);
		String[] par = id.split(":");
		TextEntry entry;
		// Needs two or more fields, whereas ColorTagMapper needs only one. A single field, as in
		// "[|word|]", becomes plain "word" with no style, and an all-colon body gives an empty
		// entry.
		if (par.length > 1) {
			final VocabClickableSpan span = new VocabClickableSpan(par, config, getProfile2()); 
			// isDnr spans use the given cache's resolve rather than resolveOnce, and the call is
			// skipped when that cache is null.
			if (span.isDnr()) {
				if (listener != null)
					listener.resolve(span, "———");
			} else {
				getProfile2().getVocabCaches().getDefaultCache().resolve(span, "———");
			}
			entry = new TextEntry(span.getText(), StyleSpanCreator.getBoldSpan());
		} else {
			entry = par.length == 1 ? new TextEntry(par[0], null) : new TextEntry("");
		}
		return entry;
	}

	@Override
	public int getGroupIndex() {
		return 0;
	}
}
