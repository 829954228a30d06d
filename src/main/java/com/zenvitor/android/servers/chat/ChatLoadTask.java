/*
 * Builds the chat-list snapshot from the user's room entries of the group's types, giving each
 * room a preview message before routing it. The preview comes from the pending send queue or
 * unread FEED messages, and the shown message from the pending chat or read FEED history. The
 * users map is consumed as rooms are handled, so resolveParticipants adds only participants left
 * without a room. Entries and items are then sorted, and the new-items and bucket groups are
 * attached.
 */
package com.zenvitor.android.servers.chat;

import android.util.SparseArray;

import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHistorySummary;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.models.aliases.EntryTimestamp;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* package */ class ChatLoadTask extends BaseChatTask{
	private final ChatGroup group;
	
	ChatLoadTask(ProfileContext session, ChatGroup group) {
		super(session);
		this.group = group;
	}
	
	@Override
	protected ChatSnapshot doInBackground(Void... params) {
		return loadChatItems();
	}
	
	protected ChatSnapshot loadChatItems() {
		ChatSnapshot chatSnapshot = new ChatSnapshot();
		try{
			ProfileContext profileContext = getSession();
			// Pending queued messages keyed by room name, checked before stored feeds.
			Map<String, IMessage> session = profileContext.getChatClient().getComponents().getQueue().pendingByKey();
			ProfileDetails profileDetails = profileContext.getDetails();
			if(profileDetails == null)
				return ChatSnapshot.EMPTY;
			
			Map<String, UserSettings> users = loadParticipants(profileDetails.getKey());
			List<com.zenvitor.android.servers.chat.MessageEntry> entries = getProfileManager().getGroups().findRoomUsers(profileDetails.getId(), group.getTypeList());
			// Fills each room's settings in place from locally stored history before the loop
			// reads them.
			applyProfilesToList(entries);

			
			// 1. Считываем непрочитанные сообщения
			SparseArray<MessageItem> unreaded = getProfileManager().getFeeds().getLastMessagesByChats(profileDetails.getId(), new Integer[] { MessageFlags.FEED });
			// 2. Считываем прочитанные сообщения
			SparseArray<MessageEntry> historyFeeds = getProfileManager().getFeeds().getLastMessagesSparse(new Integer[] { MessageFlags.FEED });
			// 3. Создаем новый список сообщений
			NewItemsSession newItems = new NewItemsSession(profileContext);
			// 4. Список сообщений, не помещаемых в список выше
			ResultBucket bucket = new ResultBucket(profileContext);
			
			boolean isNet = AppConfig.instance.getNetworkConfig().isSeeAllChats();
			// 5. Разбираем все чат комнаты
			for(com.zenvitor.android.servers.chat.MessageEntry event : entries){
				ProfileView profile = event.getView();
				ChatRoom room = event.getChatRoom();
				
				IMessage chatPlug = session.get(room.getName());
				MessageEntry chat = null;
				MessageItem lastMedia = null;
				// A pending message becomes the preview only when its chat id is not FEED and it
				// is not outgoing. Otherwise the room's latest unread FEED message is used. For
				// example, an outgoing pending message falls back to unreaded.get(room.getId()),
				// which may be null.
				if (chatPlug != null)
					if (chatPlug.getChatId() == MessageFlags.FEED)
						lastMedia = null;
					else if (!chatPlug.isOutgoing())
						lastMedia = new MessageItem((MessageEntry)chatPlug);
				if(lastMedia != null)
					chat = lastMedia.getChat();
				if(lastMedia == null){
					MessageItem feed = unreaded.get(room.getId());
					lastMedia = feed;
				}
				// The row's message is the pending message's chat when one was taken, otherwise
				// the room's last read-history feed.
				event.setMessage(chat == null ? historyFeeds.get(room.getId()) : chat);
				event.setChatItem(lastMedia);

				// 6. Помещаем чат участника в отдельный список
				boolean hasFlag8 = room.isFlag8Set();
				boolean hasFlag16 = room.isFlag16Set();
				// Rooms with flag 8 go to the secondary set and rooms with flag 16 to the primary
				// set, provided the room has a profile. Unless see-all-chats is on, their
				// participant is dropped from users and the room goes no further.
				if(hasFlag8 || hasFlag16){
					if(profile != null){
						if(!isNet)
							users.remove(profile.getKey());
						if(hasFlag8)
							chatSnapshot.putSecondary(event);
						else
							chatSnapshot.putPrimary(event);
					}
					
					if(!isNet)
						continue;
				}
				
				// 7. Пропускаем пустые чат комнаты
				if(lastMedia == null && room.getRevision() < 1 && !room.isFlag4Set() && (profile == null || profile.getId() != profileDetails.getId()))
					continue;
				
				// 8. Разбираем участников
				if(profile != null){
					// Removing the key consumes the participant, so resolveParticipants will not
					// add it a second time. The timestamp is set for any order but 3, yet only
					// type 1 users also become entries.
					UserSettings stats = users.remove(profile.getKey());
					if(stats != null && stats.getOrder() != 3){
						event.setTimestamp(new EntryTimestamp(stats));
						if(stats.getType() == 1)
							chatSnapshot.addEntry(event);
					}
				}
				
				// 9. Разбираем сообщения
				dispatchMessage(profileDetails, chatSnapshot, newItems, bucket, event);
				if(event.isRestricted())
					chatSnapshot.setEnabled(true);
			}
			resolveParticipants(profileDetails.getKey(), chatSnapshot, users);
			
			chatSnapshot.sortEntries();
			
			// New items and the bucket are rows of the chat list: new items sort in by date, the
			// bucket, added after the sort, stays last.
			if(newItems.size() > 0){
				sortMessages(newItems.getItems());
				chatSnapshot.addItem(newItems);
			}
			BaseChatTask.sortMessages(chatSnapshot.getItems());
			if(bucket.size() > 0){
				BaseChatTask.sortMessages(bucket.getItems());
				chatSnapshot.addItem(bucket);
			}
		}catch(Exception e){
			// On any failure, the snapshot filled so far is returned.
			AppLogger.logUntaggedError(e);
		}
		return chatSnapshot;
	}
	
	/**
	 * Changes each entry's chat room in place from the history stored under its view's key. A null
	 * or empty list gives null; otherwise the result is a new list holding the same entries.
	 */
	private List<com.zenvitor.android.servers.chat.MessageEntry> applyProfilesToList(List<com.zenvitor.android.servers.chat.MessageEntry> events){
		if(events == null || events.size() <= 0)
			return null;
		
		List<com.zenvitor.android.servers.chat.MessageEntry> entries = new ArrayList<com.zenvitor.android.servers.chat.MessageEntry>();
		for(int i=0;i<events.size();i++){
			com.zenvitor.android.servers.chat.MessageEntry event = null;
			if(!(events.get(i) instanceof com.zenvitor.android.servers.chat.MessageEntry))
				continue;
			event = events.get(i);
			
			ChatRoom chatRoom = event.getChatRoom();
			final String avatarUrl = event.getView() != null ? event.getView().getKey() : null;
			ProfileHistorySummary profileHistory = findProfileRecord(avatarUrl);
			if(profileHistory != null){
				chatRoom.setPreferences(profileHistory.getFirstHost());
				chatRoom.setConfig(profileHistory.getFirstLastHost());
				chatRoom.setNotifications(profileHistory.getFirstTravel());
				chatRoom.setMembers(profileHistory.getLastTravelInfos());
			}
			entries.add(event);
		}
		
		return entries;
	}
	
	private ProfileHistorySummary findProfileRecord(String avatarUrl){
		if(avatarUrl != null && !"".equals(avatarUrl))
			return LocalDataStore.getProfile(ProgramHelper.getContext(), avatarUrl);
		return null;
	}
}
