/*
 * Wraps one chat notification record read from a JSON object, keeping its summary as JSON text in
 * meta and parsing it into a ChatSummary on first use. getSummary caches the parsed summary,
 * getMeta turns a cached summary back into text, and setMeta drops the cache, so text and object
 * stay in step; those three are synchronized on the entry. The marker serves as the storage key,
 * and for group chats message keys and a dependsOn value are derived from the sender and the
 * summary's messages.
 */
package com.zenvitor.android.entities.notification;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.push.NotificationEntry;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEntry implements JsonEntry.IInstanceCreator<ChatSummary>, IChatEntry {
	
	/**
	 * Local entry id assigned through setEntryId; separate from jsonId, which holds the "id" value
	 * read from the JSON.
	 */
	private int id;	//id
	private int jsonId;	//json id
	
	private String dependsOn;
	private String marker;
	private String sender;
	private String meta;
	private String token;
	private String origin;
	private int type;
	private int count;
	private int channel;
	private int flags;
	private int subType;
	private ChatSummary summary;
	private int protocol;
	private int notify;
	
	@Override
	public String getKey() {
		return getKey2();
	}

	/**
	 * Creator hooks handed to JsonHelper by getSummary: createInstance parses with
	 * ChatSummary.parse, which returns null on bad input, and createEmpty gives a blank summary.
	 */
	@Override
	public ChatSummary createInstance(String data) throws JSONException {
		return parseSummary(data);
	}

	/**
	 * For group chats this is the list of chatId_messageId keys; for any other type it is null.
	 */
	@Override
	public Collection<String> getKeys() {
		return buildChatMessageIds();
	}

	@Override
	public ChatSummary createEmpty() {
		return newSummary();
	}
	
	/**
	 * Missing string keys become empty strings, flags always start at 0, ntf defaults to 1, and
	 * protocol defaults to 1 and is raised to 1 when lower, so "protocol": -3 gives 1. Any
	 * exception is logged and null is returned instead of a half-filled entry.
	 */
	public static ChatEntry fromJson(JSONObject chatEntry, String origin) {
		ChatEntry ce = null;
		try
		{
			ce = new ChatEntry();
			ce.setJsonId(chatEntry.optInt("id"));
			ce.setType(chatEntry.optInt("tp"));
			ce.setCount(chatEntry.optInt("cnt"));
			ce.setSubType(chatEntry.optInt("subtp"));
			ce.setChannel(chatEntry.optInt("channel"));
			ce.setFlags(0);
			ce.setDependsOn(chatEntry.optString("depon", ""));
			ce.setMarker(chatEntry.optString("marker", ""));
			ce.setSender(chatEntry.optString("sender", ""));
			ce.setMeta(chatEntry.optString("meta", ""));
			ce.setToken(chatEntry.optString("token", ""));
			ce.setOrigin(origin);
			ce.setNotify(chatEntry.optInt("ntf", 1));
			int protocol = chatEntry.optInt("protocol", 1);
			ce.protocol = protocol < 1 ? 1 : protocol;
		}
		catch (Exception e)
		{
			AppLogger.logUntaggedError(e);
			ce = null;
		}
		
		return ce;
	}
	
	/**
	 * Goes through getDependsOn and getMeta, so a derived dependsOn and the text of a cached
	 * summary are what get written.
	 */
	@Override
	public JSONObject toJObject() {
		JSONObject json = new JSONObject();
		try
		{
			json.put("tp", getType());
			json.put("cnt", getCount());
			json.put("subtp", getSubType());
			json.put("channel", getChannel());
			json.put("depon", getDependsOn());
			json.put("marker", getMarker());
			json.put("sender", getSender());
			json.put("meta", getMeta());
			json.put("token", getToken());
		}
		catch (JSONException e)
		{
			AppLogger.logUntaggedError(e);
		}
		return json;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getJsonId(){
		return jsonId;
	}
	
	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public int getSubType() {
		return subType;
	}
	
	@Override
	public int getChannel() {
		return channel;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	/**
	 * For group chats an empty dependsOn is derived once and cached in the field: a system-flagged
	 * entry that is not a notification head and has messages gets decorator:<first message key>,
	 * so sender 42 with first message id 7 gives decorator:42_7; any other group entry gets
	 * chat:<sender>. Other types return the stored value as is.
	 */
	@Override
	public String getDependsOn() {
		if (isGroupChat()){
			if (dependsOn == null || dependsOn.isEmpty()){
				List<String> msgIds = buildChatMessageIds();
	
				if (hasSystemFlag() && !isNotificationHead() && msgIds != null && msgIds.size() > 0){
					dependsOn = String.format("%s:%s", "decorator", msgIds.get(0));
				}
				 else {
					dependsOn = String.format("chat:%s", getChatId());
				}
			}
		}
		return dependsOn;
	}
	
	@Override
	public String getMarker() {
		return marker;
	}
	
	@Override
	public String getSender() {
		return sender;
	}
	
	/**
	 * When a summary is cached, meta is rebuilt from it so changes made through getSummary show up
	 * in the text.
	 */
	@Override
	synchronized public String getMeta() {
		if (summary != null){
			meta = summary.toString();
		}
		return meta;
	}
	
	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getOrigin() {
		return origin;
	}

	@Override
	public int getNotify() {
		return notify;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public void setEntryId(int id) {
		this.id = id;
	}
	
	public void setJsonId(int jsonId){
		this.jsonId = jsonId;
	}
	
	public void setType(int value){
		this.type = value;
	}
	
	public void setCount(int value){
		this.count = value;
	}
	
	public void setSubType(int value){
		this.subType = value;
	}
	
	public void setChannel(int value){
		this.channel = value;
	}
	
	public void setDependsOn(String dependsOn){
		this.dependsOn = dependsOn;
	}
	
	public void setMarker(String marker){
		this.marker = marker;
	}
	
	public void setSender(String sender){
		this.sender = sender;
	}

	/**
	 * Dropping the cached summary makes the next getSummary parse the new text.
	 */
	synchronized public void setMeta(String meta) {
		this.meta = meta;
		summary = null;
	}
	
	public void setToken(String value){
		token = value;
	}
	
	public void setOrigin(String value){
		this.origin = value;
	}

	public void setNotify(int notify){
		this.notify = notify;
	}
	
	/**
	 * Parses meta on first call and keeps the result until setMeta drops it.
	 */
	@Override
	synchronized public ChatSummary getSummary(){
		if (summary == null){
			summary = JsonHelper.fromJson(meta, this);
		}
		return summary;
	}
	
	@Override
	public int getProtocol() {
		return protocol;
	}	
	
	/**
	 * Reads the first summary message, so the summary needs at least one message.
	 */
	public int getParentMessageNumber() {
		return getSummary().getMessages().get(0).getParentMessageNumber();
	}
	
	public ChatSummary parseSummary(String data) throws JSONException {
		return ChatSummary.parse(data);
	}

	public ChatSummary newSummary() {
		return new ChatSummary();
	}

	@Override
	public boolean isGroupChat() {
		return isCall() || getType() == 1 || getType() == 6;
	}

	@Override
	public boolean hasSystemFlag() {
		return (getSubType() & MessageFlags.SYSTEM) == MessageFlags.SYSTEM;
	}

	@Override
	public boolean isCall() {
		return getType() == 7;
	}

	@Override
	public boolean isPrimaryChannel() {
		return getChannel() == 1;
	}
	

	@Override
	public boolean isUserSummary() {
		return getType() == 8;
	}	

	/**
	 * Tests bit 0x80 of getType2 on the first message of the summary; an empty message list gives
	 * false.
	 */
	public boolean isNotificationHead() {
		List<NotificationEntry> list = getSummary().getMessages();
		boolean b = !list.isEmpty(); 
		if (b){
			NotificationEntry last = list.get(0);
			b = (last.getType2() & 0x80) != 0;
		}
		return b;
	}


	// NOTIFICATION INTERFACE	
	
	@Override
	public String getUserName() {
		return getSummary().getUname();
	}

	@Override
	public String getUserId() {
		Iterator<String> iter = getSummary().getUsers().iterator();
		return iter.hasNext() ? iter.next() : "";
	}

	@Override
	public List<NotificationEntry> getItems() {
		return getSummary().getMessages();
	}

	@Override
	public String getChatId() {
		return getSender();
	}	
	
	@Override
	public String getAvatar() {
		return getSummary().getAvatar();
	}

	@Override
	public NotificationEntry getLast() {
		List<NotificationEntry> items = getItems();
		return items == null || items.size() == 0 ? null : items.get(items.size() - 1);
	}

	public String getKey2(){
		return getMarker();
	}

	/**
	 * Keys follow summary message order, built from the sender and each message id: sender 42 with
	 * ids 7 and 9 gives 42_7 and 42_9.
	 */
	public List<String> buildChatMessageIds() {
		List<String> msgIds = null;
		if (isGroupChat()){
			msgIds = new ArrayList<String>();
			for(NotificationEntry ne : getSummary().getMessages()){
				String key = buildMessageKey(getChatId(), ne.getMessageId());
				msgIds.add(key);
			}
		}
		return msgIds;
	}

	public static String buildMessageKey(String chatId, int messageId) {
		return chatId + "_" + String.valueOf(messageId);
	}


}
