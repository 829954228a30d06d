package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.entities.vocabs.IVocabMask;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.IAudioListener;

/**
 * View bound to a phrase; it receives vocab data, audio start and stop events, text changes and
 * clicks on the phrase's placeholders. A view overrides the events it shows.
 */
public interface IViewPhrase extends IAudioListener {
    void setVocab(IVocabMask vocab);

    default void onAudioStart() {
    }

    default void onAudioStop() {
    }

    default void onTextChanged() {
    }

    default void showReplaceHint() {
    }

    default void showVocab(IVocabMask vocab) {
        setVocab(vocab);
    }

    default void invalidateText() {
        onTextChanged();
    }

    /**
     * A placeholder in braces was clicked: the user is told to replace it.
     */
    default void onBracesClick() {
        showReplaceHint();
    }

    /**
     * Passes the state on, and tells of a start or stop of playing.
     */
    default void setAudioState(EAudioState state) {
        onAudioStateChanged(state);
        if (state == EAudioState.PLAYING)
            onAudioStart();
        else if (state == EAudioState.STOPPED)
            onAudioStop();
    }
}
