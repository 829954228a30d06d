/*
 * Removes stored chats, either for a list of chat ids or for a single id.
 */
package com.zenvitor.chat.service.db;

import com.zenvitor.android.common.exceptions.DBaseException;

import java.util.List;

public interface MessageDeleteDao {
    void removeChats(List<Integer> chatIds) throws DBaseException;

    void removeChat(int chatId) throws DBaseException;
}
