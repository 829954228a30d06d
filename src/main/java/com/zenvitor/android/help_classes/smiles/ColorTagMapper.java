/*
 * Turns a tag key into colour markup. The inner fields feed a VocabClickableSpan, which is
 * resolved through a cache, and the span's text is wrapped as <c0>…</c>.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.vocabcache.VocabCache;
import com.zenvitor.android.spans.VocabClickableSpan;

public class ColorTagMapper extends ProfileHolder implements ITextMapper {

	private final PhraseBookItem config;
	private final VocabCache listener;
	
	public ColorTagMapper(PhraseBookItem config, VocabCache listener, ProfileContext profile) {
		super(profile);
		this.config = config;
		this.listener = listener;
	}

	@Override
	public String map(String key) {
		// The key must have at least four characters or substring throws; for example "[|a:b|]"
		// gives "a:b", which splits into ["a", "b"].
		String id = key.substring(2, key.length() - 2);
		String[] par = id.split(":");
		String value = "";
		// An inner text made only of colons, such as "::", splits to an empty array, so the result
		// stays the empty string.
		if (par.length > 0) {
			final VocabClickableSpan span = new VocabClickableSpan(par, config, getProfile2());
			// isDnr spans go through the given cache's resolveOnce, and the call is skipped when
			// that cache is null; other spans resolve through the profile's default cache.
			if (span.isDnr()) {
				if (listener != null)
					listener.resolveOnce(span, "———");
			} else {
				getProfile2().getVocabCaches().getDefaultCache().resolve(span, "———");
			}
			value = String.format("<c0>%s</c>", span.getText());
		}
		return value;
	}
}
