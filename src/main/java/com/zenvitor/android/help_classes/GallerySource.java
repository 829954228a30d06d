/*
 * Wraps one ImageInfo as an image source reported as GALLERY, and otherwise matches the avatar
 * variant.
 */
package com.zenvitor.android.help_classes;

public class GallerySource extends ImageSource {
	private final ImageInfo item;
	public GallerySource(ImageInfo item) {
		this.item = item;
	}
	public ImageInfo getItem() {
		return item;
	}
	@Override
	public ImageSourceType getType() {
		return ImageSourceType.GALLERY;
	}
}
