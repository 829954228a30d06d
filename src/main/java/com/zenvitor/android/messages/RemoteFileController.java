package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

/**
 * Интерфейс отображения прогресса и результата загрузки файла
 */
public interface RemoteFileController {
    /**
     * The base for the audio, image, video and text controllers in this package.
     */
    public void setFileArgs(RemoteFileArgs fileArgs);

    public void setProgress(int value);

    public void reset();
}
