/*
 * Wraps one MediaPlayer and keeps its own volatile EPlayerState, which callers and the progress
 * thread read instead of the player. open releases any earlier player and prepares the new one
 * synchronously; on success the state is Prepared. play starts playback and a background thread
 * that reports position and duration every 100 ms while Started. stopPlaying stops and re-prepares
 * so play can start again, and close releases the player and returns to Idle.
 */
package com.zenvitor.android.common.media;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.zenvitor.android.common.log.LogWriter;

import java.io.IOException;

/**
 * A MediaPlayer that keeps track of its state and reports playback progress.
 */
public class SmartPlayer {
    private static final int PROGRESS_INTERVAL = 100;

    private MediaPlayer player;
    private volatile EPlayerState state = EPlayerState.Idle;
    /**
     * -1 means no stream type was chosen; open applies it only when it is 0 or more.
     */
    private int streamType = -1;
    private MediaPlayer.OnCompletionListener completionListener;
    private IProgressListener progressListener;
    private Thread progressThread;

    public EPlayerState getState() {
        return state;
    }

    public void setAudioStreamType(int streamType) {
        this.streamType = streamType;
        // MediaPlayer accepts a stream type only before prepare, so a prepared player keeps its
        // type until the next open.
        if (player != null && state == EPlayerState.Idle)
            player.setAudioStreamType(streamType);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setProgressListener(IProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Prepares the file for playing; on failure the player stays Idle.
     */
    public void open(String path, boolean looping) {
        // Closing first releases the earlier player and ends its progress thread.
        close();
        player = new MediaPlayer();
        try {
            if (streamType >= 0)
                player.setAudioStreamType(streamType);
            player.setDataSource(path);
            player.setLooping(looping);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Leaving Started here also ends the progress loop after its current pass.
                    state = EPlayerState.Stopped;
                    if (completionListener != null)
                        completionListener.onCompletion(mp);
                }
            });
            player.prepare();
            state = EPlayerState.Prepared;
        } catch (IOException | RuntimeException e) {
            LogWriter.logException(e);
            // A failed open leaves a player object in place but Idle, which getPreparedDuration,
            // getCurrentPosition and play all treat as unusable.
            state = EPlayerState.Idle;
        }
    }

    public int getPreparedDuration() {
        return state != EPlayerState.Idle && player != null ? player.getDuration() : 0;
    }

    /**
     * The duration of the file in milliseconds, or 0 when it cannot be read.
     */
    public int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds; text that is not a number throws
            // NumberFormatException, caught below as a RuntimeException, giving 0.
            return value != null ? Integer.parseInt(value) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    public int getCurrentPosition() {
        return player != null && state != EPlayerState.Idle ? player.getCurrentPosition() : 0;
    }

    public void play() {
        // Idle covers both "never opened" and "open failed".
        if (player == null || state == EPlayerState.Idle)
            return;
        player.start();
        state = EPlayerState.Started;
        // Each call starts a new thread; reassigning progressThread makes any older thread fail
        // its identity check and exit.
        startProgress();
    }

    public void stopPlaying() {
        if (player != null && (state == EPlayerState.Started || state == EPlayerState.Paused)) {
            player.stop();
            try {
                // A stopped MediaPlayer must be prepared again before start, so Stopped here means
                // ready to play.
                player.prepare();
                state = EPlayerState.Stopped;
            } catch (IOException | RuntimeException e) {
                LogWriter.logException(e);
                state = EPlayerState.Idle;
            }
        }
    }

    public void close() {
        // Clearing the field makes the running progress thread exit at its next check.
        progressThread = null;
        if (player != null) {
            player.release();
            player = null;
        }
        state = EPlayerState.Idle;
    }

    private void startProgress() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressThread == Thread.currentThread() && state == EPlayerState.Started) {
                    MediaPlayer current = player;
                    IProgressListener listener = progressListener;
                    if (current != null && listener != null) {
                        try {
                            // If the player is released between the null check and these calls,
                            // IllegalStateException ends the thread instead of crashing it.
                            listener.onProgress(current.getCurrentPosition(), current.getDuration());
                        } catch (IllegalStateException ignored) {
                            return;
                        }
                    }
                    try {
                        Thread.sleep(PROGRESS_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        // Assigned before start so the new thread's first identity check passes.
        progressThread = thread;
        thread.start();
    }
}
