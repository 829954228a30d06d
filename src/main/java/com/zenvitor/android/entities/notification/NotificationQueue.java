/*
 * Sorts chat entries into four holding places and keeps a running total of their count values in
 * pendingCount. enqueue puts system-flagged notification heads in chatItems, other system-flagged
 * entries in itemsByChatId keyed by getDependsOn, type 8 entries in itemsByGroupId keyed by
 * subtype, and the rest in plainItems; in both maps a later entry replaces an earlier one and the
 * replaced entry's count is subtracted. The take methods remove entries and subtract their counts.
 */
package com.zenvitor.android.entities.notification;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.data.ChatTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class NotificationQueue {
	private List<ChatEntry> plainItems = new ArrayList<ChatEntry>();
	private Map<String, ChatEntry> itemsByChatId = new HashMap<String, ChatEntry>();
	private List<ChatEntry> chatItems = new LinkedList<ChatEntry>();
	private Map<Integer, ChatEntry> itemsByGroupId = new HashMap<Integer, ChatEntry>();
	private int pendingCount = 0;
	
	private void enqueue(ChatEntry entry) {
		if (entry.hasSystemFlag()){
			if (entry.isNotificationHead())
				chatItems.add(entry);
			else
				removeReplaced(itemsByChatId.put(entry.getDependsOn(), entry));
		} else if (entry.isUserSummary()){
			removeReplaced(itemsByGroupId.put(entry.getSubType(), entry));
		} else {
			plainItems.add(entry);
		}
	}
	
	private void removeReplaced(ChatEntry replaced) {
		if (replaced != null)
			removePending(replaced.getCount());
	}

	private void addPending(int count){
		pendingCount += count;
	}

	/**
	 * Never goes below zero: with pendingCount 5, removing 7 gives 0 and removing 2 gives 3.
	 */
	private void removePending(int count) {
		if (count >= pendingCount){
			pendingCount = 0;
		} else {
			addPending(-count);
		}
	}	
	
	/**
	 * Replaces everything held. Enqueueing before adding the count matters: for two entries with
	 * one dependsOn and counts 3 then 4, the second removes 3 before adding 4, leaving 4.
	 */
	public void addAll(Collection<ChatEntry> entries) {
		clearAll(); 
		for(ChatEntry entry : entries){
			enqueue(entry);
			addPending(entry.getCount());
		}
	}

	private void clearAll() {
		pendingCount = 0;
		plainItems.clear();
		chatItems.clear();
		itemsByChatId.clear();
		itemsByGroupId.clear();
	}
	
	public int getPendingCount() {
		return pendingCount;
	}
	
	public int getGroupPending(int subType){
		ChatEntry entry = itemsByGroupId.get(subType);
		return entry == null ? 0 : entry.getCount();
	}
	
	public List<ChatEntry> takeGroup(int subType, String chatId) {
		return takeGroup(subType, chatId, false);
	}	

	/**
	 * Unless noDateCheck is set, the group is handed out only when isFresh passes for its
	 * summary's max date and chatId, which is parsed as a date. Returns null or a one-item list.
	 */
	List<ChatEntry> takeGroup(int groupId, String chatId, boolean noDateCheck) {
		if (itemsByGroupId.isEmpty())
			return null;

		ChatEntry group = this.itemsByGroupId.get(groupId);
		if (group == null)
			return null;
		
		if (!noDateCheck){
			String maxDate = group.getSummary().getMaxDate();
			boolean temp = isFresh(maxDate, chatId);
			if (!temp)
				return null;
		}
		
		ChatEntry groupChat = this.itemsByGroupId.remove(groupId);
		List<ChatEntry> list = new ArrayList<ChatEntry>();
		list.add(groupChat);
		removePending(groupChat.getCount());
		return list;
	}

	// Not fresh when the given date is missing or not earlier than the group's max date
	private static boolean isFresh(String maxDate, String chatId) {
		boolean has = true;
		if (StringHelper.isEmpty(chatId))
			has = false;
		else if (!StringHelper.isEmpty(maxDate)){
			try
			{
				Date notificationDate = ChatTime.parseDateTime(maxDate);
				if (ChatTime.parseDateTime(chatId).getTime() >= notificationDate.getTime())
					has = false;
			}
			catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return has;
	}

	/**
	 * chatId is matched against the getDependsOn key the entry was stored under.
	 */
	public ChatEntry takeChatItem(String chatId) {
		ChatEntry chatMeta = itemsByChatId.remove(chatId);
		if (chatMeta != null)
			removePending(chatMeta.getCount());
		return chatMeta;
	}

	public List<ChatEntry> takeChatItems() {
		List<ChatEntry> list = null;
		if (!itemsByChatId.isEmpty()){
			list = new ArrayList<ChatEntry>();
			for(ChatEntry e : itemsByChatId.values()){
				list.add(e);
				removePending(e.getCount());
			}				
			itemsByChatId.clear();
		}
		return list;
	}

	public List<ChatEntry> takePlainItems() {
		return drain(plainItems);
	}

	public List<ChatEntry> takeGroupItems() {
		return drain(chatItems);
	}

	/**
	 * Copies before clearing, so the returned list is independent of the queue; an empty source
	 * gives null.
	 */
	private List<ChatEntry> drain(List<ChatEntry> items) {
		List<ChatEntry> list = null;
		if (!items.isEmpty()){
			for(ChatEntry e :items) {
				removePending(e.getCount());
			}				
			list = new ArrayList<ChatEntry> (items);
			items.clear();
		}
		return list;
	}
	
	public boolean isEmpty() {
		return plainItems.isEmpty() && itemsByChatId.isEmpty() && chatItems.isEmpty() && itemsByGroupId.isEmpty();
	}

	/**
	 * The predicate is tested on the dependsOn keys; results are ordered by parent message number,
	 * and because the set uses that comparator, two entries with the same number count as one and
	 * only the first is kept.
	 */
	public SortedSet<ChatEntry> matchingChatItems(Predicate<String> p) {
		Comparator<ChatEntry> c = new Comparator<ChatEntry>() {

			@Override
			public int compare(ChatEntry entry1, ChatEntry entry2) {
				return entry1.getParentMessageNumber() - entry2.getParentMessageNumber();
			}
		}; 	
		SortedSet<ChatEntry> set = new TreeSet<ChatEntry>(c);			
		for(Map.Entry<String, ChatEntry> entry: itemsByChatId.entrySet()){
			if (p.apply(entry.getKey()))
				set.add(entry.getValue());
		}
		return set;
	}

	/**
	 * Folds the held group's count into item and adjusts the total: with pending 10, held count 3
	 * and item count 2, item becomes 5 and pending goes 10 to 7 to 12. The held entry stays in the
	 * map and is returned, or null if none.
	 */
	public ChatEntry mergeGroup(ChatEntry item) {
		ChatEntry ce = itemsByGroupId.get(item.getSubType());
		if (ce != null){
			removePending(ce.getCount());
			item.setCount(item.getCount() + ce.getCount());
			addPending(item.getCount());
		}
		return ce;
	}
}
