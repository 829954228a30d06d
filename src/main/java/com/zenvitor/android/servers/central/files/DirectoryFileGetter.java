/*
 * Downloads into the var-info directory, optionally at a fixed sub-path. On cancel, it stores a
 * checksum of whatever file is there in the app config.
 */
package com.zenvitor.android.servers.central.files;

import android.text.TextUtils;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileGetter;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.File;

public class DirectoryFileGetter extends RemoteFileGetter {
	/**
	 * Null when the one-argument constructor is used, which makes getFile defer to the parent.
	 */
	private String subPath;

	public DirectoryFileGetter(String sUrl, String sSubPath) {
		super(sUrl, new File(StoragePaths.getVarInfoPath()));
		subPath = sSubPath;
	}
	
	public DirectoryFileGetter(String sUrl) {
		super(sUrl, new File(StoragePaths.getVarInfoPath()));
	}
	
	@Override
	public File getFile() {
		// With a sub-path, the local file is getDir()/subPath instead of the name the parent
		// derives.
		return TextUtils.isEmpty(subPath) ? super.getFile() : new File(getDir(), subPath);
	}
	
	@Override
	public void cancel() {
		super.cancel();
		
		// This runs after the parent's cancel; a failure computing or storing the checksum is only
		// logged, so cancel itself does not throw from here.
		try {
			File file = getFile();
			if (file != null && file.exists())
				AppConfig.instance.setStLong(LinkVariables.computeChecksum(file));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
