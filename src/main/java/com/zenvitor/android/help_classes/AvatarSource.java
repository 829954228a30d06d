/*
 * Wraps one ImageInfo as an image source whose type is always AVATAR.
 */
package com.zenvitor.android.help_classes;

public class AvatarSource extends ImageSource {
	private final ImageInfo item;
	public AvatarSource(ImageInfo item) {
		this.item = item;
	}
	public ImageInfo getItem() {
		return item;
	}
	@Override
	public ImageSourceType getType() {
		return ImageSourceType.AVATAR;
	}
}
