/*
 * Callbacks for one remote file load: a start signal, integer progress updates, and the result
 * delivered as RemoteFileArgs.
 */
package com.zenvitor.android.controllers;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

public interface IRemoteFileListener {	
	void onLoadStarted();
	void onLoaded(RemoteFileArgs args);
	void onProgress(int value);
}
