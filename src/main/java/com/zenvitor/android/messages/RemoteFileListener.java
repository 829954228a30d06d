package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.servers.chat.CommentServerListener;

/**
 * Интерфейс события прогресса и загрузки файла с удаленного сервера
 */
public interface RemoteFileListener extends CommentServerListener {

    /**
     * Reports a ready file with its arguments, on top of the CommentServerListener events.
     */
    public void onFileReady(RemoteFileArgs args);
}
