/*
 * Holds the parsed content of a chat entry's meta text: reference name, message text, a set of
 * user ids, a list of NotificationEntry messages, user name, uid, avatar, several integer counters
 * and a max date. parse and fromJson build it from JSON, defaulting missing strings to empty and
 * missing counters to 0, and toJObject or toString write it back under the same keys. ChatEntry
 * uses parse to fill its summary and toString to rebuild its meta.
 */
package com.zenvitor.android.entities.notification;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.push.NotificationEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSummary implements JsonHelper.IJson {
	
	private String message;
	private String refName;
	/**
	 * Created in the instance initializer, so it is never null; fromJson adds to it rather than
	 * replacing it.
	 */
	private Set<String> users;
	/**
	 * Starts empty, so getMessages on a summary built with the constructor returns an empty list
	 * rather than null.
	 */
	private List<NotificationEntry> messages = new ArrayList<NotificationEntry>();
	private String uname;
	private String uid;
	private String avatar;
	/**
	 * Boxed, so a summary made with the constructor leaves these null and toJObject then omits
	 * their keys.
	 */
	private Integer gmRound;
	private Integer gmFinish;
	private Integer missCalls;
	private Integer callType;
	private String maxDate;
	private int count;
	
	{
		users = new HashSet<String>();
	}

	/**
	 * Returns null when data is not a valid JSON object or building fails; the exception is only
	 * logged.
	 */
	public static ChatSummary parse(String data) {
		ChatSummary cs = null;
		try
		{
			JSONObject cSummary = new JSONObject(data);
			cs = ChatSummary.fromJson(cSummary);
		}
		catch (Exception e)
		{
			AppLogger.logUntaggedError(e);
		}
		return cs;
	}
	

	public static ChatSummary fromJson(JSONObject chatSummary){
		ChatSummary cs = new ChatSummary();		
		cs.setRefName(chatSummary.optString("refname", ""));
		Collection<String> clients = JsonHelper.toStrings(chatSummary.optJSONArray("users"));
		cs.users.addAll(clients);
		cs.setMessage(chatSummary.optString("msg", ""));
		cs.messages = JsonHelper.toList(chatSummary.optJSONArray("msgs"), messageCreator);
		cs.setUname(chatSummary.optString("uname", ""));
		cs.setAvatar(chatSummary.optString("avatar", ""));
		cs.setUid(chatSummary.optString("uid", ""));
		cs.setGmRound(chatSummary.optInt("gmround", 0));
		cs.setGmFinish(chatSummary.optInt("gmfinish", 0));
		cs.setMissCalls(chatSummary.optInt("misscalls", 0));
		cs.setCallType(chatSummary.optInt("calltype", 0));
		// Reads maxdate first and falls back to maxDate; when neither is present the inner
		// optString yields an empty string.
		cs.setMaxDate(chatSummary.optString("maxdate", chatSummary.optString("maxDate")));
		// The count field is stored under the chattype key both here and in toJObject.
		cs.setCount(chatSummary.optInt("chattype", 0));
		return cs;
	}

	/**
	 * Each JSON item of msgs becomes a NotificationEntry through NotificationEntry.newInstance;
	 * the key argument is not used.
	 */
	private static final JsonEntry.IListCreator<NotificationEntry> messageCreator = new JsonEntry.IListCreator<NotificationEntry>(){
		@Override
		public NotificationEntry createItem(String key, JSONObject item) {
			return createEntry(key, item);
		}
		@Override
		public List<NotificationEntry> createList() {
			return new ArrayList<NotificationEntry>();
		}
		public NotificationEntry createEntry(String key, JSONObject item){
			return NotificationEntry.newInstance(item);
		}
	};

	
	public void setCount(int count){
		this.count = count;
	}
	
	public int getCount(){
		return count;
	}
	
	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		this.refName = refName;
	}

	public Set<String> getUsers() {
		return users;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void addUser(String value){
		users.add(value);
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Integer getGmRound() {
		return gmRound;
	}

	public void setGmRound(int gmRound) {
		this.gmRound = gmRound;
	}

	public Integer getGmFinish() {
		return gmFinish;
	}

	public void setGmFinish(int gmFinish) {
		this.gmFinish = gmFinish;
	}

	public Integer getMissCalls() {
		return missCalls;
	}
	
	public void setMissCalls(int missCalls) {
		this.missCalls = missCalls;
	}

	public Integer getCallType() {
		return callType;
	}
	
	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(String maxDate) {
		this.maxDate = maxDate;
	}

	public List<NotificationEntry> getMessages() {
		return messages;
	}
	
	public void addMessage(NotificationEntry message){
		messages.add(message);
	}
	
	/**
	 * Null strings and counters are left out through putField, while users and msgs are always
	 * written. Errors are logged and whatever was put so far is returned.
	 */
	@Override
	public JSONObject toJObject(){
		JSONObject obj = new JSONObject();
		try
		{
			putField(obj, "refname", getRefName());
			putField(obj, "msg", getMessage());
			putField(obj, "uid", getUid());
			putField(obj, "uname", getUname());
			putField(obj, "avatar", getAvatar());
			putField(obj, "users", new JSONArray(users));
			putField(obj, "msgs", JsonHelper.toJsonArray(messages));
			putField(obj, "gmround", getGmRound());
			putField(obj, "gmfinish", getGmFinish());
			putField(obj, "misscalls", getMissCalls());
			putField(obj, "calltype", getCallType());
			putField(obj, "maxdate", getMaxDate());
			putField(obj, "chattype", getCount());
		}
		catch (Exception e)
		{
			AppLogger.logUntaggedError(e);
		}
		return obj;
	}
	
	private static void putField(JSONObject obj, String name, Integer value) throws JSONException{
		if (value != null)
			obj.put(name, value);
	}
	
	private static void putField(JSONObject obj, String name, String value) throws JSONException{
		if (value != null)
			obj.put(name, value);
	}
	
	private static void putField(JSONObject obj, String name, JSONArray array) throws JSONException{
		obj.put(name, array);
	}

	/**
	 * ChatEntry.getMeta uses this JSON text as its stored meta.
	 */
	@Override
	public String toString(){
		return toJObject().toString();
	}
}
