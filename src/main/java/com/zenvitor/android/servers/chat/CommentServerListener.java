/*
 * Remote file callbacks; MessageEntry forwards avatar load starts and finished downloads to one.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

public interface CommentServerListener {
    void onRemoteFile(RemoteFileArgs args);

    void onStart();
}
