/*
 * Callback receiving each new EAudioState when an audio state changes.
 */
package com.zenvitor.android.common.media;

public interface IAudioListener {
    void onAudioStateChanged(EAudioState audioState);
}
