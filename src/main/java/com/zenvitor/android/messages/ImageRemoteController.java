/*
 * File view contract that also accepts image dimensions and is told when the image has loaded.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

public interface ImageRemoteController extends RemoteFileController {
    public void setDimensions(int width, int height);

    public void onImageLoaded(RemoteFileArgs fileArgs);
}
