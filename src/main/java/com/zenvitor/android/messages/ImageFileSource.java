package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.help_classes.Size;

/**
 * Интерфейс обеспечения моделью события загрузки изображения с сервера
 */
public interface ImageFileSource<T extends ImageRemoteController> extends FileSource {
    /**
     * Adds an image listener setter and the image size to FileSource.
     */
    public void setImageListener(FileImageListener listener);
    public Size getImageFile();
}
