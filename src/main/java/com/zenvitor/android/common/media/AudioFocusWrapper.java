/*
 * Requests and abandons music audio focus through AudioManager, mirrors each focus change as an
 * enum value and passes changes on to registered listeners. System callbacks reach setFocus, which
 * skips repeats and notifies listeners while holding the object's lock.
 */
package com.zenvitor.android.common.media;

import android.content.Context;
import android.media.AudioManager;

import com.zenvitor.android.common.log.LogWriter;

import java.util.ArrayList;
import java.util.List;

public class AudioFocusWrapper implements AudioManager.OnAudioFocusChangeListener {
    public enum EAudioFocus {
        Gain,
        Loss,
        LossTransient,
        LossTransientCanDuck
    }
    public interface IAudioFocusWrapperListener {
        void onFocusChanged(EAudioFocus focus);
    }

    private final List<IAudioFocusWrapperListener> listeners = new ArrayList<>();
    private volatile AudioManager audioManager;
    private EAudioFocus focus;

    /**
     * If the service lookup throws, audioManager stays null and later focus requests succeed
     * without asking the system.
     */
    public AudioFocusWrapper(Context context) {
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception ex) {
            LogWriter.logException(ex);
        }
    }

    public EAudioFocus getFocus() {
        return focus;
    }

    public boolean requestFocus() {
        boolean res = true;
        if(audioManager != null){
            // Any result other than AUDIOFOCUS_REQUEST_FAILED counts as success.
            res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            if(res)
                focus = EAudioFocus.Gain;
        }
        return res;
    }

    /**
     * Clears focus without telling listeners.
     */
    public void abandonFocus() {
        if(audioManager != null)
            audioManager.abandonAudioFocus(this);
        focus = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Codes not listed here leave the focus state unchanged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                setFocus(EAudioFocus.LossTransient);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                setFocus(EAudioFocus.LossTransientCanDuck);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                setFocus(EAudioFocus.Gain);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                setFocus(EAudioFocus.Loss);
                break;
        }
    }

    public synchronized void addListener(IAudioFocusWrapperListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeListener(IAudioFocusWrapperListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates backwards, so removing null entries, or a listener removing itself in its callback,
     * skips no one; listeners added during the loop are not called this round.
     */
    private synchronized void setFocus(EAudioFocus value) {
        if (focus == value)
            return;
        focus = value;

        for (int i = listeners.size() - 1; i >= 0; --i) {
            IAudioFocusWrapperListener listener = listeners.get(i);
            if (listener == null) {
                listeners.remove(i);
                continue;
            }
            listener.onFocusChanged(value);
        }
    }
}
