/*
 * Set of phrases that can be checked, added to, updated and removed from.
 */
package com.zenvitor.android.common.entities.phrasebook;

public interface IPhrasesModule {
	boolean containsPhrase(Phrase phrase);
	
	void addPhrase(Phrase phrase);
	
	void updatePhrase(Phrase phrase);
	
	void removePhrase(Phrase phrase);
}
