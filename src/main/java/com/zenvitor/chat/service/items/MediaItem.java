/*
 * Media item: file, path, size, MIME type, and local and ready flags.
 */
package com.zenvitor.chat.service.items;

import java.io.File;

public interface MediaItem extends ItemBase {
    File getFile();

    boolean isLocal();

    int getSize();

    String getPath();

    boolean isReady();

    String getMimeType();
}
