/*
 * Playback contract. The default setStreamTypeChangeListener forwards to setStreamTypeListener, so
 * implementers supply only that one.
 */
package com.zenvitor.android.common.media;

public interface IMediaServer {
    void reset();
    void stop();
    void play(String path, MediaServerV2.IMediaServerListener listener, IProgressListener progressListener);
    void setStreamTypeListener(MediaServerV2.IStreamTypeChangeListener listener);

    default void setStreamTypeChangeListener(MediaServerV2.IStreamTypeChangeListener listener) {
        setStreamTypeListener(listener);
    }
}
