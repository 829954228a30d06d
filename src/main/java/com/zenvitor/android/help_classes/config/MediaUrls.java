/*
 * Builds media URLs on a base URL that applyUrls resolves from the user name given to the
 * constructor. Plain paths are lowercased and replace the base URL's path. Sized avatar URLs
 * insert a suffix such as "_avatar200" before the file extension. Payload URLs combine a numbered
 * "payload-" segment with an id. Builder failures are logged and yield an empty string.
 */
package com.zenvitor.android.help_classes.config;

import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.UrlsHolder;
import com.zenvitor.android.help_classes.AppLogger;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class MediaUrls extends UrlsHolder {
	@IUrl(path = "")
	private String baseUrl;
	private final String userName;
	
	public MediaUrls(String userName) {
		applyUrls(this, userName);
		this.userName = userName;
	}
	
	public String buildPathUrl(String path) {
		return buildUrl(String.format("/%s", path));
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public String buildUrl(String path) {
		// path() replaces whatever path the base URL had, and the whole given path is lowercased
		// first.
		return Uri.parse(getBaseUrl()).buildUpon().path(path.toLowerCase()).build().toString();
	}
	
	public String getAvatar200Url(String url) {
		return buildSizedUrl(url, 4);
	}
	
	public String payloadUrl(int dto, String id) {
		if(TextUtils.isEmpty(id))
			return "";
		try {
			return Uri.parse(getBaseUrl()).buildUpon()
					.path(String.format("payload-%s", dto))
					.appendPath(id)
					.build().toString();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return "";
	}
	
	public String getOriginalUrl(String url) {
		return buildSizedUrl(url, 0);
	}
	
	// Inserts the size suffix between the file name and its extension.
	private String buildSizedUrl(String url, int size) {
		if(TextUtils.isEmpty(url))
			return "";
		if(size <= 0)
			return buildUrl(url);
		
		final String sizeSuffix = avatarSuffix(size);
		// Sizes other than 4, 8 and 16 have no suffix and fall back to the plain URL.
		if(TextUtils.isEmpty(sizeSuffix))
			return buildUrl(url);

		// For example, "/photos/Me.JPG" with size 4 gives path "/photos" and file
		// "me_avatar200.jpg"; only the file segment is lowercased on this branch.
		final String path = new File(url).getParent();
		String fileName = FilenameUtils.getBaseName(url);
		String extension = FilenameUtils.getExtension(url);
		if(!StringHelper.isEmpty((CharSequence) extension))
			extension = "." + extension;
		
		try {
			return Uri.parse(getBaseUrl()).buildUpon()
					.path(path)
					.appendPath(String.format("%s%s%s", fileName, sizeSuffix, extension).toLowerCase())
					.build().toString();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return "";
	}
	
	public boolean isNameEmpty() {
		return StringHelper.isEmpty((CharSequence) userName);
	}
	
	private static String avatarSuffix(int size) {
		String s = "";
		switch(size) {
			case 4:
				s = "_avatar200";
				break;
			case 8:
				s = "_avatar400";
				break;
			case 16:
				s = "_avatar600";
				break;
		}
		return s;
	}
}
