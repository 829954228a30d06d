/*
 * Stores avatars in the profile's chat media directory and prefers a local copy. For a URL ending
 * in "abc.png", it returns "abc_local.jpg" if that file exists, otherwise "abc.png" in the same
 * directory.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.entities.profile.ProfileStorage;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class ProfileAvatarFileGetter extends DefaultFileGetter {
	public ProfileAvatarFileGetter(String sUrl, ProfileStorage aStorage) {
		super(sUrl, aStorage.getChatMedia());
	}
	
	@Override
	public File getFile() {
		String sUrl = getUrl();
		String sFileName = FilenameUtils.getBaseName(sUrl);
		File fileLocal = new File(getDir(), sFileName + "_local.jpg");
		if (!fileLocal.exists())
			fileLocal = new File(getDir(), FilenameUtils.getName(sUrl));
		return fileLocal;
	}
}
