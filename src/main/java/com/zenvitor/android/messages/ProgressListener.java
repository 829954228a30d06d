package com.zenvitor.android.messages;

/**
 * Интерфейс события прогресса загрузки файла
 */
public interface ProgressListener {

    /**
     * Receives the loading progress as an int value.
     */
    public void onProgress(int progress);
}
