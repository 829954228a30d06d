package com.zenvitor.android.common.models;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told when an icon has been loaded.
 */
public interface IconListener {
	void onIconLoaded(BitmapDrawable icon);
}
