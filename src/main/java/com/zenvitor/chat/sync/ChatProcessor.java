/*
 * Base class for processors that turn server chat updates into stored chat rooms, with a
 * nickname-to-member map that lives as long as the processor and that subclasses fill and reuse
 * across calls. Its static helpers attach parsed participant receipts and member entries to a
 * room's id and to member ids before they are saved. Subclasses implement processMessages and
 * isDirty. Each room handled becomes a ProcessResult that carries the room, its update and a
 * bundle holding the room name.
 */
package com.zenvitor.chat.sync;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.ChatContext;
import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.db.ChatDao;
import com.zenvitor.chat.service.db.ChatStorage;
import com.zenvitor.chat.state.ChatParticipant;
import com.zenvitor.chat.state.ChatItem;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatSyncState;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.MemberEntry;
import com.zenvitor.chat.state.MemberList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChatProcessor extends ChatContext {
	private final ChatManager session;
	/**
	 * getContacts returns this map itself rather than a copy, so entries added by callers stay
	 * here for later calls on the same processor.
	 */
	private Map<String, ChatMember> contacts = new HashMap<String, ChatMember>();

	public ChatProcessor(ChatManager session) {
		super(session.getSession());
		this.session = session;
	}

	protected ChatManager getSession() {
		return session;
	}
	
	protected ChatStorage getStore()
	{
		return getStorage().getChatStorage();
	}
	
	protected ChatDao getRepository()
	{
		return getStorage().getChatDao();
	}

	public Map<String, ChatMember> getContacts() {
		return contacts;
	}

	protected Bundle buildBundle(ChatRoom chat) {
		Bundle bundle = new Bundle();
		bundle.putString(getHandler().getNameKey(), chat.getName());
		return bundle;
	}
	
	public static class ProcessResult {
		public final ChatRoom chat;	
		public final ChatUpdate message;
		public final Bundle bundle;
		public boolean unread;
		
		ProcessResult(ChatRoom chat, ChatUpdate message, Bundle bundle)
		{
			this.chat = chat;
			this.bundle = bundle;
			this.message = message;
			// Copies the room's changed state once, at construction; later changes to the room do
			// not update this public field.
			this.unread = chat.isChanged();
		}
	}
	
	protected ChatRoom loadChat(String chatName)
	{
		return getRepository().findChat(chatName, true);
	}
	
	
	
	/**
	 * Walks the members rather than the receipt map, so receipts with no matching member are
	 * dropped. Each matched receipt is changed in place: sort order becomes the room id, client
	 * flags the member id, guid the nickname. For example, receipts {a, b} with members [a, c]
	 * give [a]. Returns null, not an empty list, when mapReceipts is null or empty.
	 */
	public static List<ChatParticipant> bindReceipts(ChatRoom chat, Collection<ChatMember> members, Map<String, ChatParticipant> mapReceipts)
	{
		List<ChatParticipant> receipts = null;
		if (mapReceipts != null && mapReceipts.size() > 0)
		{
			receipts = new ArrayList<ChatParticipant>(mapReceipts.size());
			for (ChatMember member : members)
			{
				ChatParticipant receipt = mapReceipts.get(member.getNickname());//Extract receipt from full collection of user's receipts
				if (receipt != null)
				{
					receipt.setSortOrder(chat.getId());
					receipt.setClientFlags(member.getId());
					receipt.setGuid(member.getNickname());
					receipts.add(receipt);
				}
			}
		}
		return receipts;
	}
	
	/**
	 * A blank data string and any parse exception both yield a new empty map; otherwise the map
	 * comes from ChatSyncState.
	 */
	public static Map<String, ChatParticipant> parseReceipts(ChatUpdate message)
	{
		Map<String, ChatParticipant> map = null;
		String sState = message.getData();
		if (!TextUtils.isEmpty(sState))
		{
			try 
			{
				ChatSyncState chatState = new ChatSyncState(sState);
				map = chatState.getParticipants();
			} 
			catch (Exception e) {
				map = new HashMap<String, ChatParticipant>();
			}
		}
		else
			map = new HashMap<String, ChatParticipant>();
		return map;		
	}

	public abstract List<ProcessResult> processMessages(List<ChatUpdate> messages) throws DBaseException;
	public abstract boolean isDirty();
	
	/**
	 * Keeps only remote entries whose key maps to a non-null member, stamping each with the room
	 * id and member id. It also moves an existing room item's position to the entry's last view
	 * id.
	 */
	protected static List<MemberEntry> bindParts(ChatRoom chat, ChatUpdate message, Map<String, ChatMember> mapMember)
	{
		MemberList guids = message.getRemoteGuids();
		List<MemberEntry> lst = guids.getEntries();
		List<MemberEntry> records = new ArrayList<MemberEntry>(lst.size());
		for (MemberEntry entry : lst)
		{
			ChatMember member = mapMember.get(entry.getKey());
			if (member != null)
			{
				entry.setPosition(chat.getId());
				entry.setWeight(member.getId());
				records.add(entry);
				ChatItem item = chat.getItem(member.getId());
				if (item != null)
					item.position = entry.getLastViewId();
			}
		}
		return records;		
	}
	
	/**
	 * Walks the receipts rather than the members, the reverse of bindReceipts, and returns an
	 * empty list instead of null. mapReceipts must not be null.
	 */
	protected static List<ChatParticipant> bindReceiptsByKey(ChatRoom chat, Map<String, ChatMember> mapMember, Map<String, ChatParticipant> mapReceipts)
	{
		List<ChatParticipant> receipts = new ArrayList<ChatParticipant>(mapReceipts.size());
		for (Map.Entry<String, ChatParticipant> entry : mapReceipts.entrySet())
		{
			ChatMember member = mapMember.get(entry.getKey());
			if (member != null)
			{
				ChatParticipant receipt = entry.getValue();
				
				receipt.setSortOrder(chat.getId());
				receipt.setClientFlags(member.getId());
				receipt.setGuid(member.getNickname());
				
				receipts.add(receipt);
			}
		}
		return receipts;
	}
}
