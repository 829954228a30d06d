/*
 * Receives the list of vocabularies once they have been loaded.
 */
package com.zenvitor.android.common.serialization.models;

import com.zenvitor.android.common.models.vocabs.IModelVocab;

import java.util.List;

public interface IVocabLoadListener {
    void onVocabsLoaded(List<IModelVocab> vocabs);
}
