/*
 * Holds an audio tag string in lower case, a local file that can be set after creation, and a link
 * to a next tag, so tags can form a singly linked chain. The type is used only to tell main tags
 * from secondary ones.
 */
package com.zenvitor.android.common.entities.phrasebook;

import android.text.TextUtils;

import java.io.File;

public class AudioTag {
    private final int type;
    private final String tag;
    private AudioTag next;
    private File file;

    public AudioTag(String tag, int type) {
        this.type = type;
        // Lowercased with the default locale; a null tag throws NullPointerException here.
        this.tag = tag.toLowerCase();
    }

    public AudioTag getNext() {
        return next;
    }

    public void setNext(AudioTag next) {
        this.next = next;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSecondary() {
        // Phrase builds dictation tags with type 1 and main tags with type 0, so only dictation
        // tags count as secondary.
        return type == 1;
    }

    public boolean isBlank() {
        return TextUtils.isEmpty(tag);
    }

    @Override
    public String toString() {
        return tag;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean hasFile() {
        return file != null;
    }
}
