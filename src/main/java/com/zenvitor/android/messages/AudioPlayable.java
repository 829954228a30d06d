/*
 * Adds playback start and stop, and a readable audio state, to a message controller whose view is
 * an audio controller.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.media.EAudioState;

/**
 * Обеспечение элементом воспроизведения и останавки плеера
 */
public interface AudioPlayable<T extends AudioController> extends MessageController<T> {
    public void play();

    public void stop();

    public EAudioState getAudioState();
}
