/*
 * Chat participant. The tasks send its nickname and store its int id.
 */
package com.zenvitor.chat.service;

public interface ChatMember {
    String getNickname();

    int getId();

    String getAvatarUrl();

    String getPhone();

    String getStatusText();
}
