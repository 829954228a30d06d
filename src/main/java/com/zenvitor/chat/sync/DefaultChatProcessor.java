/*
 * Handles a batch of chat updates in one synchronized call. Updates are split into rooms not yet
 * stored and rooms already stored, and nicknames missing from memory and storage are loaded in a
 * single bulk lookup. New rooms then go through finishBatch and existing ones through
 * persistBatch, each adding ProcessResult entries. Rooms whose reset guid changed are removed
 * through the session after both batches, which sets the dirty flag that isDirty reports; no shown
 * code clears it. Failures while inserting messages or saving records are logged and do not stop
 * the call.
 */
package com.zenvitor.chat.sync;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.model.ChatEntry;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.state.ChatItem;
import com.zenvitor.chat.state.ChatParticipant;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.MemberEntry;
import com.zenvitor.chat.state.MemberList;
import com.zenvitor.chat.state.SessionEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultChatProcessor extends ChatProcessor {
	private boolean dirty = false;
	
	public DefaultChatProcessor(ChatManager session) {
		super(session);
	}
	
	@Override
	public synchronized List<ProcessResult> processMessages(List<ChatUpdate> messages)
			throws DBaseException {
		// Stays null when messages is null or empty, so callers must handle a null result.
		List<ProcessResult> result = null;
		final int nBATCHSIZE = 40;
		if (messages != null && messages.size() != 0)
		{
			Map<String, ChatMember> mapMembers = getContacts();
			Map<String, ChatRoom> mapNew = new HashMap<String, ChatRoom>();
			List<ChatRoom> lstOld = new ArrayList<ChatRoom>();
			ArrayList<String> awaitingMembers = new ArrayList<String>(); //nicknames needed for chat restore
			Map<String, ChatUpdate> mapMessages = new HashMap<String, ChatUpdate>(messages.size());
			// chat ids grouped in batches of nBATCHSIZE for member lookup
			List<List<Integer>> lstIDs = new ArrayList<List<Integer>>();
			lstIDs.add(new ArrayList<Integer>());
			
			List<String> deletedChats = new ArrayList<String>();
				
			for (ChatUpdate message : messages)
			{
				if (StringHelper.isEmpty(message.getIconId()))
					ApiLogger.log("LOST CHAT ID IN : " + message.toString());
				else
				{
					// The icon id doubles as the room name: loadChat looks it up by this id and
					// toChat stores it as the name. Later lookups by chat.getName() depend on
					// that. If two updates share an icon id, the later one replaces the earlier in
					// this map.
					mapMessages.put(message.getIconId(), message);

					ChatRoom chat = loadChat(message.getIconId());
					if (chat == null)
					{
						// An unknown room becomes a new room only when its update names at least
						// one user.
						boolean isChat = resolveContacts(message, mapMembers, awaitingMembers);
						if (isChat)
							mapNew.put(message.getIconId(), toChat(message));	
					}
					else
					{
						if (!StringHelper.isEmpty(message.getParams()))
						{
							SessionEntry newSession = SessionEntry.parse(message.getParams());
							SessionEntry oldSession = SessionEntry.parse(chat.getPreviewText());
							// A differing reset guid between the new params and the stored preview
							// text queues the room for removal. The room is still updated and
							// persisted below; removal happens only after both batches.
							if (!newSession.getResetGuid().equals(oldSession.getResetGuid()))
							{
								deletedChats.add(chat.getName());
							}
						}
						
						chat.applyServerData(message);
						lstOld.add(chat);
						
						// A new batch list starts only once the last one holds nBATCHSIZE ids, so
						// 85 existing rooms give batches of 40, 40 and 5.
						List<Integer> lst = lstIDs.get(lstIDs.size() - 1);
						if (lst.size() == nBATCHSIZE)
						{
							lst = new ArrayList<Integer>(nBATCHSIZE);
							lstIDs.add(lst);
						}
						lst.add(chat.getId());
	
						// Members are looked up again only when the remote list has grown beyond
						// the room's local item count.
						if (message.getRemoteGuids().size() > chat.getItemCount())
							resolveContacts(message, mapMembers, awaitingMembers);
					}
				}
			}
			
			// Nicknames that storage could not supply are fetched together here, and the results
			// replace the null placeholders in the shared map.
			Map<String, ChatMember> mapAwaitingContacts = fetchContacts(awaitingMembers);
			if (mapAwaitingContacts != null)
				mapMembers.putAll(mapAwaitingContacts);
			
			result = new ArrayList<ProcessResult>();
			if (mapNew.size() > 0)
				result.addAll(finishBatch(mapNew, mapMessages, mapMembers));
			
			if (lstOld.size() > 0)
				result.addAll(persistBatch(lstOld, mapMessages, mapMembers, lstIDs));
			
			if (deletedChats.size() > 0){
				this.getSession().removeChats(deletedChats);
				dirty = true;
			}
		}
		return result;	
	}
	
	/**
	 * Uses whichever is longer, the user list or the remote guid keys. Each lookup result is
	 * cached in mapMembers, including nulls, so a nickname is queried from storage once, and
	 * nicknames that come back null are queued for the bulk fetch. Returns true when the chosen
	 * list is not empty.
	 */
	private boolean resolveContacts(ChatUpdate message, final Map<String, ChatMember> mapMembers, List<String> awaitingNicknames)
	{
		List<String> guids = message.getUsers();
		if (guids.size() < message.getRemoteGuids().size())
			guids = message.getRemoteGuids().getKeys();
		if (guids != null && !guids.isEmpty()){
			for (String guid : guids)
			{
				if (!mapMembers.containsKey(guid)){
					ChatMember member = getStore().getMember(guid);
					mapMembers.put(guid, member);
					if (member == null)
						awaitingNicknames.add(guid);//adding members which needed for chat restore
				}			
			}
			return true;
		}
		return false;
	}
	
	private List<ProcessResult> finishBatch(Map<String, ChatRoom> mapNew, final Map<String, ChatUpdate> mapMesasges, final Map<String, ChatMember> mapMembers) throws DBaseException
	{
		List<ProcessResult> result = new ArrayList<ProcessResult>(mapNew.size());
		
		// The predicate sets each room's state to the id of the member who sent its update and
		// returns whether that member is known.
		getRepository().deleteChats(mapNew.values(), new Predicate<ChatRoom>() {
			@Override
			public boolean apply(ChatRoom chat) {
				ChatUpdate message = mapMesasges.get(chat.getName());
					
				boolean isMember = false;
				ChatMember member = mapMembers.get(message.getUserGuid());
				if (member != null)
				{
					chat.setState(member.getId());
					isMember = true;
				}
				return isMember;
			}
		});

		String ownerNick = getOwner().getMember().getNickname();
		List<ChatEntry> messages = new ArrayList<ChatEntry>();
		List<ChatParticipant> receipts = new ArrayList<ChatParticipant>();
		for (ChatRoom chat : mapNew.values())
		{
			ChatUpdate message = mapMesasges.get(chat.getName());;
			// A null result means some member is still unknown; the room is then skipped entirely,
			// with no result entry and no message records.
			List<ChatMember> usersAdded = collectContacts(message, mapMembers);
			if (usersAdded != null)
			{
				Map<String, ChatParticipant> mapReceipts = parseReceipts(message);
				List<ChatParticipant> subReceipts = bindReceipts(chat, usersAdded, mapReceipts);
				List<ChatEntry> msgs = buildMessageRecords(chat, message, usersAdded, mapReceipts, getOwner().getProfile().getGuid());
				messages.addAll(msgs);
				
				if (subReceipts != null)
				{
					for (ChatParticipant receipt : subReceipts){
						// Only the owner's own receipt, when approved or pending, sets the room's
						// flags.
						if ((receipt.isApproved() || receipt.isPending()) && receipt.getGuid().equals(ownerNick))
							getSession().setChatFlags(chat, receipt.getApprovalState(), true);
					}
					receipts.addAll(subReceipts);
				}
				result.add(new ProcessResult(chat, message, buildBundle(chat)));
			}
		}
		
		// Both writes share one try, so if insertMessages throws, saveItems is skipped; the error
		// is logged and the results are still returned.
		try {
			getRepository().insertMessages(messages);
			getRepository().saveItems(receipts);
		}
		catch(Exception e)
		{
			ApiLogger.log(e);
		}
		return result;
	}
	private List<ProcessResult> persistBatch(List<ChatRoom> lstOld, final Map<String, ChatUpdate> mapMessages, final Map<String, ChatMember> mapMembers, List<List<Integer>> lstIDs) throws DBaseException
	{
		//fetching members
		for (List<Integer> lst : lstIDs)
		{
			// Loads the members of existing rooms in id batches and keys them by nickname,
			// overwriting earlier entries for the same nickname.
			List<ChatMember> membs = getStore().listMembers(lst);
			for (ChatMember memb : membs)
				mapMembers.put(memb.getNickname(), memb);
		}

		List<ProcessResult> result = new ArrayList<ProcessResult>();
		try {
			// A failed room update is only logged; binding and saving below still run.
			getRepository().updateChats(lstOld);
		}
		catch(Exception e)
		{
			ApiLogger.log(e);
		}

		String ownerNick = getOwner().getMember().getNickname();
		List<MemberEntry> records = new ArrayList<MemberEntry>();
		List<ChatParticipant> receipts = new ArrayList<ChatParticipant>();
		List<ChatEntry> messages = new ArrayList<ChatEntry>();
		for (ChatRoom chat : lstOld)
		{
			ChatUpdate message = mapMessages.get(chat.getName());
			List<MemberEntry> subRecords = bindParts(chat, message, mapMembers);
			records.addAll(subRecords);
			
			// Read after bindParts but before buildMessageRecords adds items. A room with 3 items
			// whose update binds 5 entries therefore builds records for the members that still
			// lack items.
			int nPrevCount = chat.getItemCount();
			
			Map<String, ChatParticipant> mapReceipts = parseReceipts(message);
			//if remote count greater then local
			if (subRecords.size() > nPrevCount)
			{
				List<ChatMember> usersAdded = collectContacts(message, mapMembers);
				if (usersAdded != null)
				{
					List<ChatEntry> msgs = buildMessageRecords(chat, message, usersAdded, mapReceipts, getOwner().getProfile().getGuid());
					messages.addAll(msgs);
				}
			}
			
			List<ChatParticipant> subReceipts = bindReceiptsByKey(chat, mapMembers, mapReceipts);
			for (ChatParticipant receipt : subReceipts)
			{
				// Flags change only when the owner's approved or pending state differs from what
				// flags 8 and 16 already hold.
				if (receipt.getGuid().equals(ownerNick) && (receipt.isApproved() != chat.isFlag8Set() || receipt.isPending() != chat.isFlag16Set()))
					getSession().setChatFlags(chat, receipt.getApprovalState(), true);
			}
			receipts.addAll(subReceipts);
			
			Bundle bundle = buildBundle(chat);
			ProcessResult res = new ProcessResult(chat, message, bundle); 
			result.add(res);

			// Rooms with neither receipts nor member entries keep a bundle without the count.
			if (subReceipts.isEmpty() && subRecords.isEmpty())
				continue;
			
			bundle.putInt(getHandler().getCountKey(), getHandler().getCount());	
		}

		// Each write has its own try, so a failure in one does not prevent the others.
		if (!messages.isEmpty())
		{
			try 
			{
				getRepository().insertMessages(messages);	
			}
			catch(Exception e)
			{
				ApiLogger.log(e);
			}
		}
		
		if (!records.isEmpty())
		try {
			getRepository().saveRecords(records);
		}
		catch(Exception e)
		{
			ApiLogger.log(e);
		}
		
		if (!receipts.isEmpty())
		try {
			getRepository().saveItems(receipts);
		}
		catch(Exception e)
		{
			ApiLogger.log(e);
		}
		return result;
	}
	
	private synchronized Map<String, ChatMember> fetchContacts(final List<String> nicknames)
	{
		// Returns null for an empty list, which the caller checks before merging.
		return (nicknames.size() > 0) ? getStore().mapMembers(nicknames) : null;
	}

	private ChatRoom toChat(ChatUpdate message) {
		if (message == null)
			return null;
		// The new room's topic is the owner's profile guid, and server data is applied after the
		// basic fields are set.
		String chatName = message.getIconId();
		ChatRoom chat = new ChatRoom();
		chat.setName(chatName);
		chat.setLastMessage(message.getDateTime());
		chat.setType(message.getType());
		chat.setImageUrl(message.getSubType());
		chat.setSubject(message.getVersion());
		chat.setTopic(getOwner().getProfile().getGuid());
		chat.applyServerData(message);
		return chat;
	}	

	//build list of messages from message
	public static List<ChatEntry> buildMessageRecords(ChatRoom chat, final ChatUpdate update, final Collection<ChatMember> lstUsers, Map<String, ChatParticipant> mapReceipts, String ownerGuid)
	{
		// Builds records only for members with no item in the room yet, and adds a matching
		// ChatItem so a repeat call adds nothing. A member absent from the remote list gets an
		// empty guid and last view 0, and status comes from the receipt's client flags when one
		// exists. Returns an empty list when the remote list is null.
		List<ChatEntry> records = new ArrayList<ChatEntry>(lstUsers.size());
		MemberList map = update.getRemoteGuids();
		if (map != null)
		{
			for (ChatMember change : lstUsers)
			{
				if (chat.getItem(change.getId()) == null)
				{
					ChatEntry entry;
					MemberEntry subMap = map.getEntry(change.getNickname());
					if (subMap != null)
						entry = newMessageRecord(change, chat, subMap.getGuid(), subMap.getLastViewId(), ownerGuid);
					else
						entry = newMessageRecord(change, chat, "", 0, ownerGuid);
					ChatParticipant receipt = mapReceipts.get(change.getNickname());
					if (receipt != null)
						entry.status = receipt.getClientFlags();
					
					records.add(entry);
					ChatItem item = new ChatItem();
					item.status = entry.status;
					item.label = entry.nickname;
					item.position = entry.lastViewId;
					item.key = entry.memberId;
					chat.add(item);
				}
			}
		}
		return records;
	}

	//if some user not found then return null 
	private static List<ChatMember> collectContacts(final ChatUpdate message, final Map<String, ChatMember> mapMembers)
	{
		// Chooses between the user list and the remote guid keys the same way resolveContacts
		// does, so it checks the nicknames that were resolved. An empty list of guids gives an
		// empty result.
		List<ChatMember> result = new ArrayList<>();
		List<String> guids = message.getUsers();
		if (guids.size() < message.getRemoteGuids().size())
			guids = message.getRemoteGuids().getKeys();
		for (String guid : guids)
		{
			ChatMember user = mapMembers.get(guid);
			if (user == null)
			{
				result = null;
				break;
			}
			else
				result.add(user);
		}
		return result;
	}
	
	private static ChatEntry newMessageRecord(ChatMember member, ChatRoom chat, String guid, int nLastView, String visitorGuid)
	{
		// Creates a placeholder entry with empty text and type and subtype 0, whose sender is the
		// owner guid passed in.
		ChatEntry entry = new ChatEntry();
		entry.chatId = chat.getId();
		entry.memberId = member.getId();
		entry.text = "";
		entry.type = 0;
		entry.subType = 0;
		entry.senderGuid = visitorGuid;
		entry.lastViewId = nLastView;
		entry.guid = guid;
		entry.nickname = member.getNickname();
		entry.chatName = chat.getName();
		return entry;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}
}
