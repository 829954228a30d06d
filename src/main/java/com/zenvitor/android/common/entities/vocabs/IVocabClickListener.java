/*
 * Callback that receives the IVocabMask involved in a vocab click event.
 */
package com.zenvitor.android.common.entities.vocabs;

public interface IVocabClickListener {
	public void onVocabClick(IVocabMask vocab);
}
