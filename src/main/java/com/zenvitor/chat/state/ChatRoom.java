/*
 * Keeps the client-side state of one chat room and converts it to and from the ChatUpdate JSON the
 * server exchanges. Most counters only move upward: their synchronized update and set methods
 * ignore values that are not larger than the current one, and the creator and preview string
 * setters ignore null. applyServerData copies a ChatUpdate field by field through those guarded
 * setters and records in changed whether any server value differed, while toServerObject writes
 * the same pairs back. ChatItems sit in a SparseArray keyed by ChatItem.key, and helpers parse
 * creatorGuid as ChatSyncState JSON to look up a participant by guid.
 */
package com.zenvitor.chat.state;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.data_access_layer.providers.IContainer;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.model.HostLocation;
import com.zenvitor.chat.model.HostProfile;
import com.zenvitor.chat.model.TravelCount;
import com.zenvitor.chat.model.TravelPlan;

import java.util.List;

import org.json.JSONException;

public class ChatRoom implements IContainer<ChatItem>, IChatInfo {
	private String name = "";
	private String imageUrl = "";
	private String subject = "";
	private String lastMessage = "";
	private String creatorGuid = "";
	private String lastAction = "";
	/**
	 * setAccessLevel only accepts positive values, so this field never drops below the starting 1.
	 */
	private int accessLevel = 1;
	private String topic = "";
	private String previewText = "";
	private String lastMessageText = "";
	private String previewSender = "";
	private String lastMessageTime = "";	
	private int serverId;
	private int lastTimestamp;
	private volatile int maxSequence;
	private int type;
	private int flags;
	private int state;
	private int unreadCount;
	private int revision;
	private int lastMessageIndex;
	private int messageCount;
	private int memberCount;
	private TravelCount notifications;
	private HostProfile preferences;
	private HostLocation config;
	/**
	 * Stays null until the first add; getItem, findItem and getItemCount treat null as an empty
	 * map, but getItemMap returns the null itself.
	 */
	private SparseArray<ChatItem> itemMap;
	private List<TravelPlan> members;	
	/**
	 * Describes only the most recent applyServerData call, which resets it first.
	 */
	private boolean changed;
	
	public ChatRoom() {
		changed = false;
	}
	
	@Override
	public int getId() {
		return serverId;
	}

	@Override
	public void setServerId(int id) {
		serverId = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public synchronized int getLastTimestamp() {
		return lastTimestamp;
	}
	
	/**
	 * Keeps the larger value, so an older server value cannot roll it back: 100 followed by 90
	 * leaves 100.
	 */
	public synchronized void setLastTimestamp(int value) {
		if (value > lastTimestamp) {
			lastTimestamp = value;
		}
	}

	@Override
	public synchronized int getMaxSequence() {
		return maxSequence;
	}

	public synchronized void setMaxSequence(int value) {
		if (value > maxSequence) {
			maxSequence = value;
		}
	}
	
	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Type 2 gives 6, type 4 gives 7, and every other type gives 1.
	 */
	public int getDisplayType() {
		return getType() == 2 ? 6 : 
			getType() == 4 ? 7 : 1; 
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String iconId) {
		this.imageUrl = iconId;
	}

	@Override
	public int getFlags() {
		return flags;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void addFlags(int flags) {
		this.flags |= flags;
	}
	
	public void removeFlags(int flags) {
		// Clears just the given bits, so flags 5 after removeFlags(4) become 1.
		this.flags &= ~flags;
	}

	@Override
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String message) {
		this.lastMessage = message;
	}
	
	@Override
	public String getCreatorGuid() {
		return creatorGuid;
	}
	
	public void setCreatorGuid(String guid) {
		if (guid == null)
			return;
		this.creatorGuid = guid;
	}
	
	@Override
	public String getPreviewText() {
		return previewText;
	}

	public void setPreviewText(String previewText) {
		if (previewText == null)
			return;
		this.previewText = previewText;
	}

	@Override
	public String getPreviewSender() {
		return previewSender;
	}

	public void setPreviewSender(String previewSender) {
		if (previewSender == null)
			return;
		this.previewSender = previewSender;
	}

	@Override
	public String getLastAction() {
		return lastAction;
	}
	
	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}
	
	@Override
	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
	
	public boolean isChannel() {
		return type == 4;
	}
			
	@Override
	public synchronized int getUnreadCount() {
		return unreadCount;
	}
	
	/**
	 * Only raises the count; nothing in this class lowers unreadCount, and the same holds for
	 * memberCount, revision, lastMessageIndex and messageCount.
	 */
	public synchronized void updateUnreadCount(int value) {
		if (unreadCount < value) {
			unreadCount = value;
		}
	}
	
	@Override
	public int getAccessLevel() {
		return accessLevel;
	}
	
	public synchronized void setAccessLevel(int value) {
		// Zero or negative values are ignored, so a server value of -1 keeps the current level.
		if (value > 0) {
			accessLevel = value;
		}
	}

	public int getEffectiveAccessLevel() {
		// Takes the larger of the stored level and one more than the member count: level 2 with 4
		// members gives 5, level 6 with 4 members gives 6.
		return Math.max(getAccessLevel(), getMemberCount() + 1);
	}
	
	@Override
	public int getMemberCount() {
		return memberCount;
	}
	
	public synchronized void updateMemberCount(int value) {
		if (value > memberCount) {
			memberCount = value;
		}
	}
		
	@Override
	public int getRevision() {
		return revision;
	}
	
	public synchronized void updateRevision(int value) {
		if (revision < value) {
			revision = value;
		}
	}
	
	@Override
	public int getLastMessageIndex() {
		return lastMessageIndex;
	}
	
	public synchronized void updateLastMessageIndex(int value) {
		if (lastMessageIndex < value) {
			lastMessageIndex = value;
		}
	}

	@Override
	public String getLastMessageText() {
		return lastMessageText;
	}
	
	public void setLastMessageText(String value) {
		// Values that StringHelper.isEmpty accepts are ignored, so a blank server text keeps the
		// previous one; setLastMessageTime below works the same way.
		if (!StringHelper.isEmpty(value)) {
			lastMessageText = value;
		}
	}
	
	@Override
	public int getMessageCount() {
		return messageCount;
	}
	
	public synchronized void updateMessageCount(int value) {
		if (value > messageCount) {
			messageCount = value;
		}
	}
	
	@Override
	public String getLastMessageTime() {
		return lastMessageTime;
	}
		
	public synchronized void setLastMessageTime(String value) {
		if (!StringHelper.isEmpty(value)) {
			lastMessageTime = value;
		}
	}
	
	public HostProfile getPreferences() {
		return preferences;
	}


	public void setPreferences(HostProfile preferences) {
		this.preferences = preferences;
	}

	public TravelCount getNotifications() {
		return notifications;
	}

	public void setNotifications(TravelCount notifications) {
		this.notifications = notifications;
	}

	public HostLocation getConfig() {
		return config;
	}

	public void setConfig(HostLocation config) {
		this.config = config;
	}

	public List<TravelPlan> getMembers() {
		return members;
	}

	public void setMembers(List<TravelPlan> members) {
		this.members = members;
	}
	
	public boolean isChanged() {
		return changed;
	}
	
		
	public void applyServerData(ChatUpdate chatUpdate) {
		// Reset first, so the result reflects only this update.
		changed = false;

		// Each block compares one ChatUpdate key with the local field it maps to and marks changed
		// on any difference, before the guarded setter decides whether to store it. For example,
		// local unreadCount 5 against server "lpi" 3 marks changed, yet updateUnreadCount keeps 5.
		int nValue = chatUpdate.getLastViewId();
		if (getMaxSequence() != nValue) {
			changed = true;
			setMaxSequence(nValue);
		}

		nValue = chatUpdate.getLastReadId();
		if (getLastTimestamp() != nValue) {
			changed = true;
			setLastTimestamp(nValue);
		}

		nValue = chatUpdate.getLastPositionIndex();
		if (getUnreadCount() != nValue) {
			changed = true;
			updateUnreadCount(nValue);
		}

		// The "cguid" key feeds lastAction, not creatorGuid; creatorGuid is fed from the "data"
		// key further down.
		String sValue = chatUpdate.getCreatorGuid();
		if (!getLastAction().equals(sValue)) {
			changed = true;
			setLastAction(sValue);
		}

		nValue = chatUpdate.getStatusNumber();
		if (getAccessLevel() != nValue) {
			changed = true;
			setAccessLevel(nValue);
		}

		nValue = chatUpdate.getLimitNumber();
		if (getRevision() != nValue) {
			changed = true;
			updateRevision(nValue);
		}

		nValue = chatUpdate.getLastId();
		if (getLastMessageIndex() != nValue) {
			changed = true;
			updateLastMessageIndex(nValue);
		}

		sValue = chatUpdate.getLastInfoText();
		if (!getLastMessageText().equals(sValue)) {
			changed = true;
			setLastMessageText(sValue);
		}

		sValue = chatUpdate.getLastViewDate();
		if (!getLastMessageTime().equals(sValue)) {
			changed = true;
			setLastMessageTime(chatUpdate.getLastViewDate());
		}

		nValue = chatUpdate.getLastViewNumber();
		if (getMessageCount() != nValue) {
			changed = true;
			updateMessageCount(nValue);
		}

		// The "delto" key feeds memberCount.
		nValue = chatUpdate.getDeletedTo();
		if (getMemberCount() != nValue) {
			changed = true;
			updateMemberCount(nValue);
		}

		String sData = chatUpdate.getData();
		// Null or empty "data" (and "prm" below), as TextUtils.isEmpty reports them, leaves the
		// field unchanged and does not mark changed.
		if (!TextUtils.isEmpty(sData) && !getCreatorGuid().equals(sData)) {
			changed = true;
			setCreatorGuid(sData);
		}

		String sParams = chatUpdate.getParams();
		if (!TextUtils.isEmpty(sParams) && !getPreviewText().equals(sParams)) {
			changed = true;
			setPreviewText(sParams);
		}
	}
	
	/**
	 * Writes each field under the key applyServerData reads it from, for example lastAction under
	 * "cguid", creatorGuid under "data" and memberCount under "delto", so the two methods stay
	 * paired when a mapping changes.
	 */
	public ChatUpdate toServerObject() throws Exception {
		ChatUpdate item = new ChatUpdate();
		item.setLastViewId(getMaxSequence());
		item.setLastReadId(getLastTimestamp());
		item.setLastPositionIndex(getUnreadCount());
		item.setCreatorGuid(getLastAction());				
		item.setStatusNumber(getAccessLevel());
		item.setLimitNumber(getRevision());
		item.setLastId(getLastMessageIndex());
		item.setLastInfoText(getLastMessageText());
		item.setLastViewDate(getLastMessageTime());
		item.setLastViewNumber(getMessageCount());
		item.setDeletedTo(getMemberCount());
		item.setData(getCreatorGuid());
		item.setParams(getPreviewText());
		return item;
	}

	@Override
	public void add(ChatItem item) {
		// The map is created on first use; SparseArray.put replaces an item that was stored
		// earlier under the same key.
		if (itemMap == null) {
			itemMap = new SparseArray<ChatItem>();
		}
		itemMap.put(item.key, item);
	}
	
	//==================================================================
	//	Helpers
	//==================================================================
	
	public boolean isFlag4Set() {
		return hasFlag(4);
	}
	
	public boolean isFlag8Set() {
		return hasFlag(8);
	}
	
	public boolean isFlag16Set() {
		return hasFlag(16);
	}
	
	public boolean hasFlag(int flag) {
		// True only if every bit of flag is set: with flags 12, hasFlag(4) is true but hasFlag(6)
		// is false, since 12 & 6 is 4. hasFlag(0) is always true.
		return (getFlags() & flag) == flag; 
	}
	
	public int getApByKey(String guid){
		try {
			// Parses creatorGuid as a new ChatSyncState on every call; any exception is logged and
			// turned into 0.
			return getApFor(guid, new ChatSyncState(getCreatorGuid()));
		} catch (Exception ex) {
			ApiLogger.log(ex);
			return 0;
		}	
	}
	
	//Status
	public int getStByKey(String guid){
		try {
			return getStFor(guid, new ChatSyncState(getCreatorGuid()));
		} catch (Exception ex) {
			ApiLogger.log(ex);
			return 0;
		}	
	}

	public static int getApFor (String guid, ChatSyncState syncState) {
		try {
			ChatParticipant chatParticipant = syncState.getParticipants().get(guid);
			return chatParticipant != null ? chatParticipant.getApprovalState() : 0;
		} catch (Exception ex) {
			ApiLogger.log(ex);
			return 0;
		}			
	}
	
	public static int getStFor(String guid, ChatSyncState syncState) {
		try {
			ChatParticipant chatParticipant = syncState.getParticipants().get(guid);
			// A guid with no participant gives 2 and an exception gives 0, while getApFor gives 0
			// in both cases.
			return chatParticipant != null ? chatParticipant.getStatus() : 2;
		} catch (Exception ex) {
			ApiLogger.log(ex);
			return 0;
		}
	}
	
	public static int getCfFor(String key, ChatRoom chat) {
		try {
			// Only JSONException is caught, and it is not logged; the result is the participant's
			// "cf" value through getThirdId.
			ChatParticipant chatParticipant = (new ChatSyncState(chat.getCreatorGuid())).getParticipants().get(key);
			return chatParticipant != null ? chatParticipant.getThirdId() : 0;
		} catch (JSONException e) {
			return 0;
		}
	}

	public ChatItem getItem(int key) {
		// Null when no item was ever added or when nothing is stored under this key.
		return itemMap != null ? itemMap.get(key) : null;
	}

	public SparseArray<ChatItem> getItemMap() {
		return itemMap;
	}

	public ChatItem findItem(Predicate<ChatItem> p) {
		if (itemMap != null) {
			int count = itemMap.size();
			// Walks the SparseArray by index, which is ascending key order, and returns the first
			// item the predicate accepts, or null when none does.
			for (int i = 0; i < count; ++i) {
				ChatItem item = itemMap.valueAt(i);
				if (p.apply(item))
					return item;
			}
		}
		return null;
	}

	public int getItemCount() {
		return itemMap == null ? 0 : itemMap.size();
	}
	
	public synchronized void applyUpdate(IRange range) {
		// maxSequence and lastMessageTime move together, and only when the range starts past
		// maxSequence. For example, with maxSequence 10 and messageCount 30, a range of start 12,
		// end 40 and cursor c sets them to 12, c and 40. The cursor is stored directly, without
		// the emptiness check that setLastMessageTime applies.
		if (maxSequence < range.getStart()) {
			maxSequence = range.getStart();
			lastMessageTime = range.getCursor();
		}
		
		if (messageCount < range.getEnd()) {
			messageCount = range.getEnd();
		}
	}
}
