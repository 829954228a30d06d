package com.zenvitor.android.common.models;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told when an icon has been loaded. Loaders call onIconLoaded; each method hands on to the next
 * unless overridden, so a listener overrides the one it needs.
 */
public interface IconListener {
	default void onIconLoaded(BitmapDrawable icon) {
		onBitmapLoaded(icon);
	}

	default void onBitmapLoaded(BitmapDrawable icon) {
		onImageLoaded(icon);
	}

	default void onImageLoaded(BitmapDrawable icon) {
		onLoaded(icon);
	}

	default void onLoaded(BitmapDrawable icon) {
	}
}
