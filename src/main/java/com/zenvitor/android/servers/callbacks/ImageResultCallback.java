/*
 * Single-method callback through which an ImageFileSource result is handed to its implementer.
 */
package com.zenvitor.android.servers.callbacks;

import com.zenvitor.android.messages.ImageFileSource;

public interface ImageResultCallback {
	public void onResult(ImageFileSource result);
}
