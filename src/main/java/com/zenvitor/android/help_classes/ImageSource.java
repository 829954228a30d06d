/*
 * Base for image sources, where each subclass reports one of three kinds.
 */
package com.zenvitor.android.help_classes;

public abstract class ImageSource {
	public abstract ImageSourceType getType();
	public enum ImageSourceType {
		AVATAR,
		GALLERY,
		SYSTEM_ADD
	}
}
