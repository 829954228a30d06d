/*
 * Adapts a UserRepository to the ChatStorage interface, forwarding each member lookup to it. The
 * list and map methods copy the repository's results into a new ArrayList or HashMap, so callers
 * get their own collection that they can change without touching what the repository returned.
 */
package com.zenvitor.android.entities.profilechat;

import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.db.ChatStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageLookup implements ChatStorage {
    private final UserRepository userRepository;

    public MessageLookup(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public ChatMember getMember(String identityCode) {
        return userRepository.getUser(identityCode);
    }

    @Override
    public List<ChatMember> listMembers(List<Integer> a_arIds) {
        List<ChatMember> arUsers = new ArrayList<ChatMember>();
        // The ArrayList keeps the order in which listByIds returns the users.
        arUsers.addAll(userRepository.listByIds(a_arIds));
        return arUsers;
    }

    @Override
    public Map<String, ChatMember> mapMembers(List<String> a_arIdentityCodes) {
        Map<String, ChatMember> mapUsers = new HashMap<>();
        // Keys and members come straight from findUsersWithUpdater.
        mapUsers.putAll(userRepository.findUsersWithUpdater(a_arIdentityCodes));
        return mapUsers;
    }

    @Override
    public Map<String, ChatMember> mapMembersByGroup(int a_nGroup) {
        Map<String, ChatMember> mapUsers = new HashMap<>();
        mapUsers.putAll(userRepository.mapByGroup(a_nGroup));
        return mapUsers;
    }
}
