/*
 * Makes RemoteFileGetter's URL-and-directory constructor public without changing its behaviour, so
 * ProfileAvatarFileGetter and ProfileFileArgs can require this type.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileGetter;

import java.io.File;

public class DefaultFileGetter extends RemoteFileGetter {

	public DefaultFileGetter(String sUrl, File fileDir) {
		super(sUrl, fileDir);
	}
}
