/*
 * Media context for phrases: it gives the phrases module, locale and readiness, loads vocab for a
 * locale and downloads a tag's audio, reporting through listeners.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.media.IMediaContext;
import com.zenvitor.android.common.serialization.models.IVocabLoadListener;
import com.zenvitor.android.common.servers.central.FileListener;

public interface IPhraseContext extends IMediaContext {
	IPhrasesModule getPhrasesModule();
	
	void loadVocab(String locale, IVocabLoadListener listener);

	void downloadAudio(String tag, String displayText, AudioTag audioTag, FileListener listener);

	String getLocale();

    boolean isReady();
}
