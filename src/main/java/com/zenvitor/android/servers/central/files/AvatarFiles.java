/*
 * Sets up a type-1 upload to the "useravatars" folder with an empty local path, so sendRequest
 * sends the primary paths of its TransferFiles.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.servers.central.auth.AuthTokens;

public class AvatarFiles extends MediaFileRequest {

	public AvatarFiles(AuthTokens argAuth) {
		super("", argAuth, 1, "useravatars");
	}
}
