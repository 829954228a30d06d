/*
 * File view contract that is also told, through onDownloaded, when a file download has finished.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

/**
 * Интерфейс отображения информации загрузки файла
 */
public interface RemoteFileDownloader extends RemoteFileController {
    public void getIndent();
    public void onDownloaded(RemoteFileArgs args);
}
