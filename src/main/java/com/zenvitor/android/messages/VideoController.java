/*
 * Audio view contract extended for video: it takes a video position and is told when the video has
 * loaded, is ready and has ended.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

/**
 * Интерфейс отображения и управления видео файлом
 */
public interface VideoController extends AudioController {
    public void setVideoPosition(int value);

    public void onVideoLoaded(RemoteFileArgs args);

    public void onVideoReady(RemoteFileArgs args);

    public void onVideoEnded();
}
