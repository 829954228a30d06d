/*
 * Builds the chat-list snapshot like ChatLoadTask, but decorates rooms with their last JOURNAL
 * messages instead of feed previews. The journal messages for all rooms are read into messageCache
 * on first use and then looked up by room id. Each room goes through the same flagged-room,
 * empty-room, participant and dispatchMessage steps, followed by resolveParticipants and the same
 * sorting.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.models.aliases.EntryTimestamp;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.MessageFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryLoadTask  extends BaseChatTask{
	private Map<Integer, List<MessageEntry>> messageCache;
	private final ChatGroup group; 
	
	public HistoryLoadTask(ProfileContext session, ChatGroup group) {
		super(session);
		this.group = group;
	}
	
	@Override
	protected ChatSnapshot doInBackground(Void... params) {
		return loadChatItems();
	}
	
	/**
	 * Loads the whole map only on the first call and replaces a null result with an empty map, so
	 * later calls never query again. It returns null for a room with no journal messages.
	 */
	public List<MessageEntry> getCachedMessages(int roomId){
		if(messageCache == null)
			messageCache = getProfileManager().getFeeds().getChatLastMessagesMap(Integer.valueOf(4), Integer.valueOf(MessageFlags.JOURNAL));
		if(messageCache == null)
			messageCache = new HashMap<Integer, List<MessageEntry>>();

		return messageCache.get(roomId);
	}
	
	protected ChatSnapshot loadChatItems() {
		ChatSnapshot chatSnapshot = new ChatSnapshot();

		try{
			ProfileView profile = getSession().getDetails();
			if(profile == null)
				return ChatSnapshot.EMPTY;
			Map<String, UserSettings> users = loadParticipants(profile.getKey());
			List<ChatItem> chatItems = getProfileManager().getGroups().findRoomUserEntries(profile.getId(), group.getTypeList());

			// 2. Создаем новый список сообщений
			NewItemsSession newItems = new NewItemsSession(getSession());
			// 3. Список сообщений, не помещаемых в список выше
			ResultBucket bucket = new ResultBucket(getSession());

			// When see-all-chats is on, flagged rooms are also listed normally and keep their
			// participant in users.
			boolean isNet = AppConfig.instance.getNetworkConfig().isSeeAllChats();
			// 4. Разбираем все чат комнаты
			for(ChatItem chatItem : chatItems){
				ProfileView owner = chatItem.getView();
				ChatRoom room = chatItem.getChatRoom();
				
				List<MessageEntry> journalMessages = getCachedMessages(room.getId());
				// Applies the room's journal messages, which may be null, to the item before it is
				// routed.
				chatItem.updateSteps(journalMessages);
				// 5. Помещаем чат участника в отдельный список
				boolean hasFlag8 = room.isFlag8Set();
				boolean hasFlag16 = room.isFlag16Set();
				if(hasFlag8 || hasFlag16){
					if(owner != null){
						if(!isNet)
							users.remove(owner.getKey());
						if(hasFlag8)
							chatSnapshot.putSecondary(chatItem);
						else if(hasFlag16)
							chatSnapshot.putPrimary(chatItem);
					}
					if(!isNet)
						continue;
				}
				
				// As in ChatLoadTask, an empty room is skipped before its participant is consumed,
				// so that participant's entry still reaches resolveParticipants.
				if((journalMessages == null || journalMessages.size() == 0) && room.getRevision() < 1 && !room.isFlag4Set() && (owner == null || owner.getId() != profile.getId()))
					continue;
				
				// 6. Разбираем участников
				if(owner != null){
					// Consumes the owner's participant entry. A timestamp is added for any order
					// but 3, and only type 1 users become entries.
					UserSettings stats = users.remove(owner.getKey());
					if(stats != null && stats.getOrder() != 3){
						chatItem.putStep(new EntryTimestamp(stats));
						if(stats.getType() == 1)
							chatSnapshot.addEntry(chatItem);
					}
				}
				
				// 7. Разбираем сообщения
				dispatchMessage(profile, chatSnapshot, newItems, bucket, chatItem);
				if(chatItem.isRestricted())
					chatSnapshot.setEnabled(true);
			}
			resolveParticipants(profile.getKey(), chatSnapshot, users);
			
			chatSnapshot.sortEntries();
			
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
			// A failure returns the partly filled snapshot.
			AppLogger.logUntaggedError(e);
		}
		return chatSnapshot;
	}
}
