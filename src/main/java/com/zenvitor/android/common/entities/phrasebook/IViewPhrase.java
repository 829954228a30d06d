package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.entities.vocabs.IVocabMask;
import com.zenvitor.android.common.media.IAudioListener;

/**
 * View bound to a phrase; it receives vocab data and audio start and stop events.
 */
public interface IViewPhrase extends IAudioListener {
    void setVocab(IVocabMask vocab);

    void onAudioStart();

    void onAudioStop();
}
