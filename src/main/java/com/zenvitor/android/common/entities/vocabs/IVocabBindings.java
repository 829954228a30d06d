/*
 * Declares an empty marker interface with no methods.
 */
package com.zenvitor.android.common.entities.vocabs;

public interface IVocabBindings {
}
