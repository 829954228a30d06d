/*
 * View contract with calls to show progress and to show a remote file described by RemoteFileArgs.
 */
package com.zenvitor.android.common.help_classes;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

public interface IViewPhrasebook {
	public void showProgress();
	public void showRemoteFile(RemoteFileArgs args);
}
