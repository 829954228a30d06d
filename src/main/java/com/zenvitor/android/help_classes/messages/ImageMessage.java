/*
 * Describes a stored image: the full-size file given at construction, an optional smaller file,
 * and the original and thumbnail sizes that ImageProcessor fills in through the setters. getLabel
 * and getHint turn those sizes into strings with Size.toString.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.android.help_classes.Size;
import com.zenvitor.chat.service.items.FileItem;
import com.zenvitor.chat.model.ChatEventType;

import java.io.File;

public class ImageMessage extends MessageBase implements FileItem {
    private File file;
    private Size originalSize;
    private File smallFile;
    private Size thumbnailSize;

    public ImageMessage(String key, File file) {
        super(key, ChatEventType.DEFAULT);
        this.file = file;
    }

    @Override
    public File getCacheFile() {
        return file;
    }

    public void setSmallFile(File file) {
        smallFile = file;
    }

    public void setOriginalSize(Size size) {
        originalSize = size;
    }

    public void setThumbnailSize(Size thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public Size getOriginalSize() {
        return originalSize;
    }

    @Override
    public File getDataFile() {
        return smallFile;
    }

    @Override
    public String getLabel() {
        // Relies on setOriginalSize having been called; ImageProcessor sets the original size for
        // every message it returns, but sets the thumbnail size read by getHint only for images at
        // least 150 pixels on one side.
        return getOriginalSize().toString();
    }

    @Override
    public String getHint() {
        return getThumbnailSize().toString();
    }

    public Size getThumbnailSize() {
        return thumbnailSize;
    }
}
