/*
 * Records the microphone to an MPEG-4 file with AAC audio and, while recording, polls the
 * recorder's maximum amplitude every 100 ms on a background thread. The state is static, so it
 * reflects the last start or release of any instance. start releases any earlier recorder first.
 * stop ends the file and cancel also deletes it; both finish in release, which clears the thread
 * field so the poller exits.
 */
package com.zenvitor.android.common.media;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a file and reports the amplitude while recording. Only one
 * recording runs at a time, so the state is shared.
 */
public class VoiceRecorder {
    private static final int AMPLITUDE_INTERVAL = 100;

    public enum EState {
        IDLE,
        RECORDING
    }

    /**
     * Volatile because the polling thread and any caller of getState read it without locking.
     */
    private static volatile EState state = EState.IDLE;

    private MediaRecorder recorder;
    private String path;
    private IAmplitudeListener amplitudeListener;
    private Thread amplitudeThread;

    public static EState getState() {
        return state;
    }

    public void setAmplitudeListener(IAmplitudeListener listener) {
        amplitudeListener = listener;
    }

    public void start(String path) throws IOException {
        release();
        this.path = path;
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then encoder and
        // file, then prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
        state = EState.RECORDING;
        startAmplitude();
    }

    public void stop() {
        try {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded;
            // finally still releases, and the exception still reaches the caller.
            if (recorder != null && state == EState.RECORDING)
                recorder.stop();
        } finally {
            release();
        }
    }

    /**
     * Stops and deletes what was recorded.
     */
    public void cancel() {
        try {
            stop();
        } catch (RuntimeException ignored) {
            // nothing usable was recorded
        }
        // path survives release, so the file from the last start is deleted even if stop threw.
        if (path != null)
            new File(path).delete();
    }

    private void release() {
        amplitudeThread = null;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        state = EState.IDLE;
    }

    private void startAmplitude() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (amplitudeThread == Thread.currentThread() && state == EState.RECORDING) {
                    MediaRecorder current = recorder;
                    IAmplitudeListener listener = amplitudeListener;
                    if (current != null && listener != null) {
                        try {
                            // getMaxAmplitude returns the peak since its previous call, so each
                            // value covers about one interval.
                            listener.onAmplitude(current.getMaxAmplitude(), AMPLITUDE_INTERVAL);
                        } catch (IllegalStateException ignored) {
                            return;
                        }
                    }
                    try {
                        Thread.sleep(AMPLITUDE_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        // Assigned before start so the new thread's first identity check passes.
        amplitudeThread = thread;
        thread.start();
    }
}
