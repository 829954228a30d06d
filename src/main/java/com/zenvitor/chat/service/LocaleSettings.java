/*
 * Retry, polling and language settings, plus phrase translations keyed by string for a given type.
 */
package com.zenvitor.chat.service;

import com.zenvitor.android.common.entities.phrasebook.PhraseTranslation;

import java.util.Map;

public interface LocaleSettings {
    int getMaxRetries();

    int getPollInterval();

    int getSourceLang();

    int getTargetLang();

    Map<String, PhraseTranslation> getPhrases(int type);
}
