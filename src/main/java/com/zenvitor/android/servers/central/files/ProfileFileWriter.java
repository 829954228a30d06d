/*
 * Writes a downloaded stream through FileWriter and, only if that write succeeds, has
 * ImageProcessor create a small local thumbnail for the profile using the stored size. The
 * returned value is the base write result, so thumbnail creation does not change it.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.servers.central.remote_files.FileWriter;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.help_classes.messages.ImageProcessor;

import java.io.File;
import java.io.InputStream;

public class ProfileFileWriter extends FileWriter {
	private final Size fileInfo;
	private final ProfileContext profile;
	
	public ProfileFileWriter(ProfileContext aProfile, Size aFileInfo) {
		super();
		fileInfo = aFileInfo;
		profile = aProfile;
	}
	
	public Size getFileInfo() {
		return fileInfo;
	}
	
	@Override
	public boolean write(InputStream aInput, File fileDest) {
		boolean result = super.write(aInput, fileDest);
		if (result) {
			ImageProcessor.createSmallLocalThumbnail(profile, fileDest, getFileInfo());
		}
		return result;
	}
}
