/*
 * Holds a file path and an integer type id for a media item, plus optional title and description
 * strings set by chaining setters. getSize returns the type id, getMimeType the title and getPath
 * the description. isReady and isLocal report whether those last two strings are non-empty.
 */
package com.zenvitor.android.help_classes.messages;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.service.items.MediaItem;
import com.zenvitor.chat.model.ChatEventType;

import java.io.File;

public class FileMessage extends MessageBase implements MediaItem {
    private String path;
    private int typeId;
    private File cachedFile;
    private String title;
    private String description;

    public FileMessage(String key, String path, int chatMsgType) {
        // Shorter form that uses the DEFAULT event type.
        this(key, ChatEventType.DEFAULT, path, chatMsgType);
    }

    public FileMessage(String key, ChatEventType type, String path, int chatMsgType) {
        super(key, type);
        this.path = path;
        typeId = chatMsgType;
    }

    @Override
    public int getSize() {
        return typeId;
    }

    @Override
    public File getFile() {
        // The File is built from path on the first call and the same object is returned
        // afterwards.
        if (cachedFile == null)
            cachedFile = new File(path);
        return cachedFile;
    }

    public boolean isCompressed() {
        // True for a non-null, non-empty path, since TextUtils.isEmpty treats null as empty.
        return !TextUtils.isEmpty(path);
    }

    public String getFilePath() {
        return path;
    }

    public FileMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public FileMessage setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String getMimeType() {
        return title;
    }

    @Override
    public String getPath() {
        return description;
    }

    @Override
    public boolean isReady() {
        return !StringHelper.isEmpty((CharSequence) getMimeType());
    }

    @Override
    public boolean isLocal() {
        return !StringHelper.isEmpty((CharSequence) getPath());
    }

}
