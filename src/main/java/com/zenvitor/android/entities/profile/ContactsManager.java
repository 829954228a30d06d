package com.zenvitor.android.entities.profile;

import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.state.ChatRoom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The profile's chat contacts as the stored chats hold them: everyone who shares a stored chat
 * with the user, and the chats that link the user to them.
 */
public class ContactsManager {
	private final ProfileContext profile;

	ContactsManager(ProfileContext profile) {
		this.profile = profile;
	}

	/**
	 * Members of every stored chat the user takes part in, each once, the user left out.
	 */
	public List<ChatMember> getContacts(String userId) {
		Map<Integer, ChatMember> contacts = new LinkedHashMap<Integer, ChatMember>();
		for (ChatRoom room : profile.getSettings().getChatStore().listChats(userId)) {
			for (ProfileView member : profile.getSettings().getUserRepository().listByGroup(room.getId())) {
				if (!userId.equals(member.getUserId()))
					contacts.put(member.getId(), member);
			}
		}
		return new ArrayList<ChatMember>(contacts.values());
	}

	/**
	 * Ids of the signed-in user's stored chats that hold any of the given members.
	 */
	public List<Integer> getLinks(List<Integer> memberIds) {
		List<Integer> links = new ArrayList<Integer>();
		for (ChatRoom room : profile.getSettings().getChatStore().listChats(profile.getDetails().getChatUserId())) {
			for (ProfileView member : profile.getSettings().getUserRepository().listByGroup(room.getId())) {
				if (memberIds.contains(member.getId())) {
					links.add(room.getId());
					break;
				}
			}
		}
		return links;
	}

	public CloudContacts getCloudContacts() {
		return new CloudContacts();
	}

	/**
	 * The chat server's copy of the chats shared with the contacts.
	 */
	public class CloudContacts {
		/**
		 * Queues the view state of each given chat, by its stored id, for the chat client's next
		 * upload. Ids with no stored chat are passed over.
		 */
		public void update(Set<Integer> chatIds) {
			ChatManager manager = profile.getChatClient().getComponents();
			for (Integer chatId : chatIds) {
				ChatRoom room = manager.getDatabase().getChatDao().getChatById(chatId);
				if (room != null)
					manager.getSender().add(room.getName());
			}
		}
	}
}
