/*
 * Clickable vocabulary word inside phrase-book text, built from a word/translation array plus a
 * style item that also supplies its color, audio tag and content order. Clicks and invalidations
 * go to listeners attached through chained setters. Looked-up vocab is stored either in a handler
 * cache for DNR spans or in the profile's default cache. Its lookup key, returned by
 * getPronunciation, is fixed at construction.
 */
package com.zenvitor.android.spans;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.vocabs.IVocab;
import com.zenvitor.android.common.entities.vocabs.IVocabClickListener;
import com.zenvitor.android.common.entities.vocabs.IVocabInvalidateListener;
import com.zenvitor.android.common.entities.vocabs.IVocabMask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.vocabcache.VocabCache;
import com.zenvitor.android.help_classes.smiles.PhraseBookItem;

public class VocabClickableSpan extends ClickableSpan implements IVocabMask {

	/**
	 * values needs at least two entries (word, translation); a third entry is either an explicit
	 * key or the marker "DNR", which keys by the word itself and routes saves to the handler
	 * instead of the profile cache.
	 */
	public VocabClickableSpan(String[] values, PhraseBookItem smileStyle, ProfileContext profile) {
		this.smileStyle = smileStyle;
		word = values[0];
		translation = values[1];
		this.profile = profile;
		
		if (values.length > 2) {
			if (values[2].equals("DNR")) {
				key = word;
				dnr = true;
			} else {
				key = values[2]; 
			}
		} else {
			// With no third entry the key is scoped by the style caption, e.g. caption "Greet" and
			// word "hello" give "Greet_hello"; a null or empty caption falls back to the bare
			// word.
			String caption = smileStyle.getCaption();
			if (TextUtils.isEmpty(caption)) {
				caption = null;
			} else {
				caption = String.format("%s_%s", caption, word);
			}
			key = caption != null ? caption : word;
		}
	}
	
	private ProfileContext getProfile() {
		return profile;
	}
	
	public VocabClickableSpan setClickListener(IVocabClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}
	
	public VocabClickableSpan setInvalidateListener(IVocabInvalidateListener invalidateListener) {
		this.invalidateListener = invalidateListener;
		return this;
	}
	
	public boolean isDnr() {
		return dnr;
	}
	
	public void setHandler(VocabCache handler) {
		this.handler = handler;
	}

	//	***** Attributes *****
	
	private final PhraseBookItem smileStyle;
	private ProfileContext profile;
	private IVocabClickListener clickListener;
	private IVocabInvalidateListener invalidateListener;
	private String word;
	private String translation;
	private final String key;
	private boolean dnr;
	private VocabCache handler;
	
	@Override
	public void onClick(View view) {
		if (clickListener != null)
			clickListener.onVocabClick(this);
	}
	
	@Override
	public void reset() {
		if (invalidateListener != null)
			invalidateListener.onVocabInvalidated(this);
	}
	
	@Override
	public void setVocab(IVocab vocab) {
		// DNR spans save only if setHandler was called beforehand; without a handler the vocab is
		// not stored anywhere.
		if (isDnr()) {
			if (handler != null) {
				handler.saveTranslation(this, vocab);
			}
		} else {
			// Non-DNR spans need the profile given at construction; any handler set on them is
			// ignored here.
			getProfile().getVocabCaches().getDefaultCache().saveTranslation(this, vocab);			
		}
	}

	@Override
	public String getAudioTagName() {
		return smileStyle.getText();
	}

	@Override
	public String getText() {
		return word;
	}
	
	@Override
	public String getTranslation() {
		return translation;
	}

	/**
	 * Overwrites the translation, while getText keeps returning the original word.
	 */
	@Override
	public void setText(String value) {
		translation = value;
	}

	@Override
	public String getPronunciation() {
		return key;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.linkColor = smileStyle.getColor();
	    super.updateDrawState(ds);
	}

	@Override
	public EPhraseBookContentOrder getContentOrder() {
		return smileStyle.getOrder();
	}
}
