/*
 * Audio playback states, the values IAudioListener.onAudioStateChanged receives.
 */
package com.zenvitor.android.common.media;

public enum EAudioState {
    NONE,
    STOPPED,
    PLAYING,
    PAUSED
}
