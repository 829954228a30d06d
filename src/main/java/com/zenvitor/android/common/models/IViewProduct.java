package com.zenvitor.android.common.models;

import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

/**
 * The view of a product: its download progress, the action it offers and its image.
 */
public interface IViewProduct {
	void onProgress(int value, int max);

	void onActionChanged(EProductAction action);

	void setFileArgs(RemoteFileArgs args);

	void showDefaultImage();
}
