/*
 * Base for translation backends: each subclass implements the three entry points that
 * TranslationDispatcher calls from background threads, namely translate for pair results,
 * requestTranslation for Translation objects and translateText for source strings. normalize
 * returns its input unchanged unless a subclass overrides it.
 */
package com.zenvitor.android.servers.translate;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;

public abstract class Translator extends ProfileHolder {

	protected Translator(ProfileContext profileHolder) {
		super(profileHolder);
	}

	public String normalize(String text) {
		return text;
	}

	public abstract TranslationResult translate(String text, String lang, TranslationDispatcher.TranslationParams request);

	public abstract Translation requestTranslation(String text, String from, String to);

	public abstract String translateText(String serverUrl, String from, String to);
}
