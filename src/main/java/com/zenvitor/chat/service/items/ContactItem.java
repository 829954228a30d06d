/*
 * Simple item with display fields: sender, names, subject, body, preview, file info, and deleted
 * and read flags.
 */
package com.zenvitor.chat.service.items;

public interface ContactItem extends SimpleItem {
    CharSequence getFullText();

    boolean isDeleted();

    MediaItem getFileInfo();

    String getSender();

    String getDisplayName();

    String getSubject();

    String getBody();

    CharSequence getPreview();

    boolean isRead();
}
