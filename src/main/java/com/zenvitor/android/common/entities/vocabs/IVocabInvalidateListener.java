/*
 * Callback that receives the IVocabMask whose contents were invalidated.
 */
package com.zenvitor.android.common.entities.vocabs;

public interface IVocabInvalidateListener {
	public void onVocabInvalidated(IVocabMask vocabMask);
}
