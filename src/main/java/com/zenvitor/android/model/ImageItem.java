package com.zenvitor.android.model;

import android.graphics.drawable.Drawable;

import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.Size;

import java.io.File;

/**
 * An image shown in the full-screen previewer: a quick preview first, then its full file.
 */
public interface ImageItem {
	/**
	 * Null or a zero side when the size is not known.
	 */
	Size getSize();

	/**
	 * The preview available now, possibly null; a better one arrives through the callback.
	 */
	Drawable getPreview(BitmapLoader.BitmapCallback callback);

	void loadFile(FileListener listener);

	File getFile();
}
