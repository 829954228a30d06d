package com.zenvitor.android.common.models.vocabs;

import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.IAudioListener;

/**
 * The view of a vocab: told when the vocab is selected or not, and of its audio state.
 */
public interface IViewVocab extends IAudioListener {
	void onToggled(boolean selected);

	default void setSelected(boolean selected) {
		onToggled(selected);
	}

	default void setAudioState(EAudioState state) {
		onAudioStateChanged(state);
	}
}
