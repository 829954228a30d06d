/*
 * Builds uploads to the "chatmedia" folder, rooted at the profile's chat media directory. The two
 * factories differ only in the type code: 2 makes MediaFileRequest.sendRequest send secondary
 * paths, and 1 makes it send primary paths.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.central.auth.AuthTokens;

public class ChatMediaFiles extends MediaFileRequest {
	
	/**
	 * Private, so instances come only from the two factories below.
	 */
	private ChatMediaFiles(ProfileContext aContext, AuthTokens argAuth, int aType, final String aFolder) {
		super(aContext.getMediaCache().getChatMediaDir().getAbsolutePath(), argAuth, aType, aFolder);
	}
	
	public static ChatMediaFiles createChatMediaPrimary(ProfileContext aContext, AuthTokens argAuth) {
		return new ChatMediaFiles(aContext, argAuth, 2, "chatmedia");
	}
	
	public static ChatMediaFiles createChatMediaSecondary(ProfileContext aContext, AuthTokens argAuth) {
		return new ChatMediaFiles(aContext, argAuth, 1, "chatmedia");
	}
}
