/*
 * Item with byte size, width, height, thumb, URL and duration.
 */
package com.zenvitor.chat.service.items;

public interface TextItem extends ItemBase {
    int getSizeBytes();

    int getWidth();

    int getHeight();

    String getThumb();

    String getUrl();

    int getDuration();
}
