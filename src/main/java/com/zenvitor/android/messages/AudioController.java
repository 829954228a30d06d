package com.zenvitor.android.messages;

import com.zenvitor.android.common.media.EAudioState;

/**
 * Интерфейс отображения и управления аудио файлом
 */
public interface AudioController extends RemoteFileController {
    /**
     * setPosition takes the current value together with the total duration.
     */
    public void setPosition(int value, int duration);

    public void setAudioState(EAudioState state);
}
