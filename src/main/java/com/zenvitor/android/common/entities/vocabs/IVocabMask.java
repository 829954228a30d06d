/*
 * Exposes the display form of a phrase: text, translation, pronunciation, audio tag name and
 * content order, with setters for the vocab and text, plus reset.
 */
package com.zenvitor.android.common.entities.vocabs;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;

/**
 * Интерфейс фразы
 */
public interface IVocabMask {
	public String getText();
	public void setVocab(IVocab vocab);
	public void setText(String text);
	public String getTranslation();
	public String getPronunciation();
	public String getAudioTagName();
	public EPhraseBookContentOrder getContentOrder();
	public void reset();
}
