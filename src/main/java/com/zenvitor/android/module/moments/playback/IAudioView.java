/*
 * View callbacks for audio progress, with duration given first, and for playback state changes.
 */
package com.zenvitor.android.module.moments.playback;

import com.zenvitor.android.common.media.EAudioState;

public interface IAudioView extends ViewTarget {
	void onProgress(int duration, int playbackPosition);
	void onStateChanged(EAudioState state);
}
