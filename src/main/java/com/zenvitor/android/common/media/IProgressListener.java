package com.zenvitor.android.common.media;

public interface IProgressListener {
    /**
     * Hands on to onProgressUpdate unless overridden, so a listener overrides the one it needs.
     */
    default void onProgress(int position, int total) {
        onProgressUpdate(position, total);
    }

    default void onProgressUpdate(int position, int total) {
    }

    default void a(int position, int total) {
        onProgress(position, total);
    }
}
