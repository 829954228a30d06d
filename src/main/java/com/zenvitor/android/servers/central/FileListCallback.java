/*
 * Callback that receives a list of files, each paired with a string.
 */
package com.zenvitor.android.servers.central;

import android.util.Pair;

import java.io.File;
import java.util.List;

public interface FileListCallback {
	void onFilesReady(List<Pair<File, String>> files);
}
