/*
 * Gathers one room's messages, items, packets and deletions into separate lists, so they can be
 * handed on together. Adders chain by returning the batch, and the has* checks say which getters
 * are worth reading.
 */
package com.zenvitor.chat.state;

import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;

import java.util.ArrayList;
import java.util.List;

public class MessageBatch
{
	private ChatRoom owner;
	/**
	 * Each list stays null until its first add, so a getter for an untouched kind returns null
	 * rather than an empty iterable; check the matching has* method first.
	 */
	private List<MessageEntry> messages;
	private List<IMessage> items;
	private List<ChatMessage> packets;
	private List<ChatMessage> deletions;
	
	public MessageBatch(ChatRoom owner)
	{
		this.owner = owner;
	}
	
	public MessageBatch addMessage(MessageEntry message)
	{
		if (messages == null)
			messages = new ArrayList<MessageEntry>();
		messages.add(message);
		return this;
	}
	
	public MessageBatch addItem(IMessage item)
	{
		if (items == null)
			items = new ArrayList<IMessage>();
		items.add(item);
		return this;
	}
	
	public MessageBatch addPacket(ChatMessage packet)
	{
		if (packets == null)
			packets = new ArrayList<ChatMessage>();
		packets.add(packet);
		return this;
	}
	
	public MessageBatch addDeletion(ChatMessage deletion)
	{
		if (deletions == null)
			deletions = new ArrayList<>();
		deletions.add(deletion);
		return this;
	}
	
	public boolean hasMessages()
	{
		return messages != null && !messages.isEmpty();
	}
	
	public boolean hasPackets()
	{
		return packets != null && !packets.isEmpty();
	}

	public boolean hasDeletions() {
		return deletions != null && !deletions.isEmpty();
	}
	
	public boolean hasItems()
	{
		return items != null && !items.isEmpty();
	}
	
	public boolean hasAny()
	{
		// True when messages, packets or deletions hold entries; items are not counted, so a batch
		// holding only items reports false.
		return hasMessages() || hasPackets() | hasDeletions();
	}
	
	public Iterable<MessageEntry> getMessages()
	{
		return messages;
	}
	
	public Iterable<IMessage> getItems()
	{
		return items;
	}
	
	public Iterable<ChatMessage> getPackets()
	{
		return packets;
	}

	public Iterable<ChatMessage> getDeletions()
	{
		return deletions;
	}

	public Iterable<ChatMessage> getUnarchivedPackets()
	{
		// Copies the packets whose isEdited() is false into a new list; packets must have been
		// added first, since a null list fails in the loop.
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		for (ChatMessage item : packets) {
			if (!item.isEdited())
				list.add(item);
		}
		return list;
	}

	public <T extends IMessage> List<T> filterNewItems(Iterable<T> list)
	{
		List<T> result = new ArrayList<>();
		for (T item : list) {
			// Keeps items without a positive id, e.g. ids 0 and -1 stay and 7 is dropped; the
			// batch's own lists are not touched.
			if (item.getId() <= 0)
				result.add(item);
		}
		return result;
	}
	
}
