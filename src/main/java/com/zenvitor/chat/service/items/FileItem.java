/*
 * Item exposing a cache file, a data file, a hint and a label.
 */
package com.zenvitor.chat.service.items;

import java.io.File;

public interface FileItem extends ItemBase {
    File getCacheFile();

    File getDataFile();

    String getHint();

    String getLabel();
}
