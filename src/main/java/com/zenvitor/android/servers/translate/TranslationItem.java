/*
 * Fixed-value Translation whose getters return the constructor arguments unchanged; a confidence
 * number is stored with them.
 */
package com.zenvitor.android.servers.translate;

public class TranslationItem implements Translation {

	private final String text;

	private final String language;

	private final String transliteration;

	private final int confidence;

	public TranslationItem(String text, String language, String transliteration, int confidence) {
		this.text = text;
		this.language = language;
		this.transliteration = transliteration;
		this.confidence = confidence;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public String getTransliteration() {
		return transliteration;
	}
}
