/*
 * Searches FEED messages for a query in the background and returns them as room rows. Matches are
 * grouped by the channel id their chat reports, in the order channels are first seen, keeping at
 * most ten messages each. The room entries for those ids and the task's message types are then
 * fetched in one call. Each kept message becomes its own row carrying the lower-cased query
 * tokens, placed in the extra list for rooms with flag 8 or 16 and in the main list otherwise.
 */
package com.zenvitor.android.servers.chat;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.FTSHelper;
import com.zenvitor.android.entities.profile.ProfileComponents;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* package */ class SearchTask extends AsyncTask<Void, Void, SearchTask.SearchResult> {
	private final ProfileContext session;
	private final String query;
	private final List<Integer> messageTypes;
	
	@Override
	protected SearchResult doInBackground(Void... params) {
		return searchMessages();
	}
	
	SearchTask(ProfileContext session, String query, int... types){
		this.session = session;
		this.query = query;
		// The varargs types are copied into a list that filters the room lookup.
		messageTypes = new ArrayList<Integer>(types.length);
		for(int type : types)
			messageTypes.add(type);
	}
	
	protected ProfileContext getSession(){
		return session;
	}
	
	protected ProfileComponents getProfileManager(){
		return session.getSettings();
	}
	
	protected SearchResult searchMessages() {
		SearchResult searchResult = new SearchResult(query);

		try {
			ProfileView profile = session.getDetails();
			// Without profile details, the result is returned empty but still carries the query.
			if(profile == null)
				return searchResult;

			// 1. Считываем сообщения по запросу
			List<MessageItem> chatFeeds = getProfileManager().getFeeds().searchMessages(profile.getId(), query, getSession().getDispatcher().getCode(), new Integer[] { MessageFlags.FEED });
            List<Integer> channelIds = new ArrayList<Integer>();
			SparseArray<List<MessageItem>> chatItems =  new SparseArray<List<MessageItem>>();
			SparseArray<com.zenvitor.android.servers.chat.MessageEntry> chatRooms = new SparseArray<com.zenvitor.android.servers.chat.MessageEntry>();

			if(chatFeeds != null && chatFeeds.size() > 0){
				Set<Integer> roomIds = new HashSet<Integer>();
				for(MessageItem chatFeed : chatFeeds){
					// The channel id is the value of the chat's getRetryCount. roomIds.add returns
					// false for a channel already seen, so its list is reused; otherwise the id is
					// appended to channelIds, which fixes the output order. Example: messages in
					// channels 7, 3, 7 give channelIds [7, 3] with two messages under 7.
					int channelId = chatFeed.getChat().getRetryCount();
					List<MessageItem> data = null;
					if(!roomIds.add(channelId)){
						data = chatItems.get(channelId);
					}else{
                        channelIds.add(channelId);
                        data = new ArrayList<MessageItem>();
						chatItems.put(channelId, data);
					}
					// Messages past the tenth for a channel are dropped.
					if(data.size() < 10)
						data.add(chatFeed);
				}

				for(com.zenvitor.android.servers.chat.MessageEntry mr : getProfileManager().getGroups().findRoomUsersByIds(profile.getId(), roomIds, messageTypes))
					chatRooms.put(mr.getId(), mr);

                List<String> tokens = FTSHelper.tokenizeLower(query);
                for(Integer channelId : channelIds) {
                    List<MessageItem> params = chatItems.get(channelId);
                    com.zenvitor.android.servers.chat.MessageEntry room = chatRooms.get(channelId);
                    // Channels whose room entry the lookup did not return are left out of the
                    // result.
                    if (params == null) continue;
                    if (room == null) continue;

                    ChatRoom data = room.getChatRoom();
                    boolean hasFlag8 = data.isFlag8Set();
                    boolean hasFlag16 = data.isFlag16Set();
                    boolean addSecondary = (hasFlag8 || hasFlag16);

                    for (MessageItem feed : params) {
                        // Each message is set on room.copy() rather than on the room entry itself,
                        // giving one row per matching message.
                        com.zenvitor.android.servers.chat.MessageEntry entry = room.copy();
                        entry.setMessage(feed.getChat());
                        entry.setChatItem(feed);
                        entry.setHistoryOptions(true, tokens);
                        if (addSecondary)
                            searchResult.addExtraItem(entry);
                        else
                            searchResult.addItem(entry);
                    }
                }
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return searchResult;
	}

	/**
	 * Holds the query and the two row lists the search fills; its private add methods are called
	 * only by the enclosing task.
	 */
	public static class SearchResult {
		private final List<IChatItem> items = new ArrayList<IChatItem>();
		private final List<IChatItem> extraItems = new ArrayList<IChatItem>();
		private final String query;
		
		SearchResult(String query){
			this.query = query;
		}

		private void addItem(IChatItem chatItem){
			items.add(chatItem);
		}

		private void addExtraItem(IChatItem chatItem){
			extraItems.add(chatItem);
		}

		public List<IChatItem> getExtraItems(){
			return extraItems;
		}

		List<IChatItem> getItems(){
			return items;
		}

		public String getQuery(){
			return query;
		}

	}

}
