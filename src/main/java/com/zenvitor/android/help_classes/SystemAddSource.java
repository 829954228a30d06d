package com.zenvitor.android.help_classes;

/**
 * Source of type SYSTEM_ADD that carries no ImageInfo.
 */
public class SystemAddSource extends ImageSource {

	@Override
	public ImageSourceType getType() {
		return ImageSourceType.SYSTEM_ADD;
	}

}
