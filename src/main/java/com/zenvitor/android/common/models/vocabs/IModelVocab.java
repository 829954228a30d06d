package com.zenvitor.android.common.models.vocabs;

import com.zenvitor.android.common.entities.phrasebook.IPhraseBook;

/**
 * A vocab as a list model.
 */
public interface IModelVocab {
    boolean isTranslated(String locale);

    void setPhraseBook(IPhraseBook phraseBook);
}
