/*
 * View callbacks for a ready remote image file or an error.
 */
package com.zenvitor.android.module.moments.playback;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

public interface IImageView extends ViewTarget {
	void onFileReady(RemoteFileArgs args);
	void onError();
}
