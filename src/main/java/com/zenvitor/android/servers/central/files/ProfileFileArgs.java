/*
 * Download arguments for a profile image that replace the default writer with a ProfileFileWriter,
 * so each written file also gets a small local thumbnail built with the given Size. getWriter
 * creates a new writer on every call.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.servers.central.remote_files.IFileWriter;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.Size;

public class ProfileFileArgs extends RemoteFileArgs {
	private final ProfileContext profile;
	private final Size fileInfo;
	
	public ProfileFileArgs(ProfileContext aProfile, DefaultFileGetter aFileGetter, Size aFileInfo)  throws Exception {
		super(aFileGetter);
		profile = aProfile;
		fileInfo = aFileInfo;
	}
	
	public Size getFileInfo() {
		return fileInfo;
	}
	
	@Override
	protected IFileWriter getWriter() {
		return new ProfileFileWriter(profile, getFileInfo());
	}
}
