package com.zenvitor.chat.service.db;

import com.zenvitor.chat.service.ChatMember;

import java.util.List;
import java.util.Map;

/**
 * Member lookups by nickname, by id or by chat group.
 */
public interface ChatStorage {
	ChatMember getMember(String nickname);

	List<ChatMember> listMembers(List<Integer> ids);

	Map<String, ChatMember> mapMembers(List<String> nicknames);

	Map<String, ChatMember> mapMembersByGroup(int group);
}
