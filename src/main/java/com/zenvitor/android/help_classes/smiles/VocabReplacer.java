/*
 * Turns vocabulary tags into TextEntries that carry a clickable VocabClickableSpan. The chainable
 * setters should run before createEntry, because each new span takes the click and invalidate
 * listeners held at that moment. isDnr spans are resolved through the VocabCache from setListener
 * and use it as their handler; other spans resolve through the profile's default cache.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.entities.vocabs.IVocabClickListener;
import com.zenvitor.android.common.entities.vocabs.IVocabInvalidateListener;
import com.zenvitor.android.common.help_classes.spannable.ISpannableReplacer;
import com.zenvitor.android.common.help_classes.spannable.TextEntry;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.vocabcache.VocabCache;
import com.zenvitor.android.spans.VocabClickableSpan;

import java.util.regex.Pattern;

public class VocabReplacer extends ProfileHolder implements ISpannableReplacer {
	
	/**
	 * Matches "[|", then the shortest non-empty text, then "|]"; for example "[|a:b|]" has group 1
	 * "a:b". createEntry strips these same two-character delimiters.
	 */
	public static final Pattern VOCAB_PATTERN = Pattern.compile("\\[\\|(.+?)\\|\\]");

	private final PhraseBookItem config;
	private IVocabClickListener clickListener;
	private IVocabInvalidateListener invalidateListener;
	private VocabCache listener;
	
	public VocabReplacer(PhraseBookItem config, ProfileContext profile) {
		super(profile);
		this.config = config;
	}
	public VocabReplacer setClickListener(IVocabClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}
	public VocabReplacer setInvalidateListener(IVocabInvalidateListener invalidateListener) {
		this.invalidateListener = invalidateListener;
		return this;
	}
	public VocabReplacer setListener(VocabCache listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	public TextEntry createEntry(String match) {
		String id = match.substring(2, match.length() - 2);
		String[] par = id.split(":");
		TextEntry entry;
		// With a single field the text is shown plainly, so "[|word|]" gives "word" with no span;
		// an all-colon body gives an empty entry.
		if (par.length > 1) {
			final VocabClickableSpan span = createSpan(par);
			if (span.isDnr()) {
				// Precondition: setListener must have been given a non-null cache before any isDnr
				// tag is processed, because listener is used here without a check.
				listener.resolve(span, "———");
				span.setHandler(listener);
			} else {
				getProfile2().getVocabCaches().getDefaultCache().resolve(span, "———"); 
			}
			entry = new TextEntry(span.getText(), span);
		} else {
			entry = par.length == 1 ? new TextEntry(par[0], null) : new TextEntry("", null); 
		}
		return entry;
	}
	
	private VocabClickableSpan createSpan(String[] par) {
		return new VocabClickableSpan(par, config, getProfile2()).
			setClickListener(clickListener).
			setInvalidateListener(invalidateListener);
	}

	@Override
	public int getGroupIndex() {
		return 0;
	}
}
