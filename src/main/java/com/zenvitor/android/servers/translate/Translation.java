/*
 * Common view of a translation result; the default methods are aliases for getLanguage and
 * getTransliteration.
 */
package com.zenvitor.android.servers.translate;

public interface Translation {
	String getText();

	String getLanguage();

	String getTransliteration();

	default String getDetectedLanguage() {
		return getLanguage();
	}

	default String getLanguageCode() {
		return getLanguage();
	}

	default String getTranscription() {
		return getTransliteration();
	}
}
