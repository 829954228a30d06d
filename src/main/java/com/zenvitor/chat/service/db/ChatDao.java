/*
 * Storage for chat rooms, their message records, member records and participant items, plus
 * profile saving and member lookup by a list of names. Each write declares DBaseException, while
 * reads and lookups declare none.
 */
package com.zenvitor.chat.service.db;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.IChatInfo;
import com.zenvitor.chat.state.MemberEntry;
import com.zenvitor.chat.model.ChatEntry;
import com.zenvitor.chat.model.IIdTriple;
import com.zenvitor.chat.service.ChatService;

import java.util.Collection;
import java.util.List;

public interface ChatDao {
    void updateChats(Collection<ChatRoom> rooms) throws DBaseException;

    void updateChat(ChatRoom room) throws DBaseException;

    <T extends ChatEntry> void insertMessages(List<T> messages) throws DBaseException;

    void insertChat(ChatRoom room) throws DBaseException;

    void saveRecords(Collection<MemberEntry> records) throws DBaseException;

    <T extends IIdTriple> void saveItems(Collection<T> items) throws DBaseException;

    void deleteChats(Collection<ChatRoom> rooms,
                     Predicate<ChatRoom> filter) throws DBaseException;

    /**
     * Delete and archive take room ids as Integer, unlike deleteChats, which takes room objects
     * and a filter.
     */
    void deleteChatIds(Collection<Integer> ids) throws DBaseException;

    void archiveChatIds(Collection<Integer> ids) throws DBaseException;

    List<ChatRoom> listChats(String currentUserGuid);

    ChatRoom getChatById(int id);

    /**
     * CreateChatTask passes false and looks rooms up by name, which it sets to the server icon id.
     */
    ChatRoom findChat(String name, boolean onlyPersistent);

    void saveProfile(IChatInfo user) throws DBaseException;

    /**
     * Takes the service as well as the names, unlike the other lookups here.
     */
    List<ChatUpdate> findMembers(ChatService chatService, List<String> names);
}
