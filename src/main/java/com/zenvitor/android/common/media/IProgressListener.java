package com.zenvitor.android.common.media;

public interface IProgressListener {
    void onProgress(int position, int total);

    default void a(int position, int total) {
        onProgress(position, total);
    }
}
