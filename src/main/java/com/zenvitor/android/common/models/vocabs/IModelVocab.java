package com.zenvitor.android.common.models.vocabs;

/**
 * A vocab as a list model.
 */
public interface IModelVocab {
}
