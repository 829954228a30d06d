/*
 * Callback base with empty default bodies for phrasebook events; subclasses override only what
 * they handle. onPhrasesLoaded gets an action string and the phrasebooks, while each other event
 * gets a PhraseBookResult.
 */
package com.zenvitor.android.servers.mode;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;

import java.util.Collection;

public abstract class PhraseBookListener {
	public void onPhrasesLoaded(String action, Collection<PhraseBook> models) {}
	public void onLoaded(PhraseBookResult pack) {}
	public void onAdded(PhraseBookResult pack) {}
	public void onUpdated(PhraseBookResult pack) {}
	public void onRemoved(PhraseBookResult pack) {}
	public void onError(PhraseBookResult pack) {}
}
