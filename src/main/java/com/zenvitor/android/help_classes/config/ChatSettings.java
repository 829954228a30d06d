/*
 * Stores one profile's chat settings as key-value entries through BaseConfig: authentication state
 * and session tokens, server address and id, per-chat draft text, recent ids, sticker and chat
 * page choices, and assorted flags. Most accessors read one key with a default or write one key.
 * The admin and auth methods are synchronized, and saveAuthState writes four keys in one editor.
 * Recent ids and the payload store are parsed lazily into fields that later calls share, so clear
 * resets those fields along with storage. The constructor registers the preference change
 * dispatcher as a listener.
 */
package com.zenvitor.android.help_classes.config;

import android.content.SharedPreferences;

import com.zenvitor.android.common.help_classes.config.BaseConfig;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.phrasesync.PhraseRecordStore;
import com.zenvitor.android.servers.web.chat.PreferenceChangeDispatcher;
import com.zenvitor.chat.api_client.AuthInfo;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

public class ChatSettings extends BaseConfig implements com.zenvitor.chat.service.ChatPreferences {

	/**
	 * Parsed copy of the "payloads" entry, created on the first getPayloads call; edits made to it
	 * reach storage only through savePayloads.
	 */
	private PhraseRecordStore payloads;
	/**
	 * Cached recent ids in insertion order, parsed on first use; null means the next read reloads
	 * them from storage.
	 */
	private Set<String> otfGuidCache;
	private int stickerTab;

	public ChatSettings(String profileName) {
		super(ProgramHelper.getContext(), profileName);
		registerListener(PreferenceChangeDispatcher.getInstance());
	}

	public synchronized void setAdminMode(int mode) {
		SharedPreferences.Editor editor = edit();
		editor.putInt("adminMode", mode);
		editor.apply();
	}
	
	public synchronized boolean isAdminMode() {
		return getInt("adminMode", 0) > 0;
	}

	@Override
	public Collection getRecentIds() {
		return getOtfGuids();
	}

	/**
	 * Missing entries give an empty token and zero for both registration and token state.
	 */
	public synchronized ServerState getAuthState() {
		return new ServerState(
			getString("authToken", ""),
			getInt("registration", 0),
			getInt("tokenState", 0));
	}
	
	public synchronized void setRegistration(ProfileDetails details) {
		SharedPreferences.Editor editor = edit();
		editor.putInt("registration", details.getRegistration());
		editor.apply();
	}
	
	/**
	 * Passing null details throws before anything is written, because getRegistration is called
	 * while the editor is still being filled and apply has not run.
	 */
	public synchronized void saveAuthState(String authToken, int rev, ProfileDetails details, int tokenState) {
		SharedPreferences.Editor editor = edit();
		editor.putString("authToken", authToken);
		editor.putInt("rev", rev);
		editor.putInt("registration", details.getRegistration());
		editor.putInt("tokenState", tokenState);
		editor.apply();
	}
	
	public synchronized void setAuthToken(String authToken) {
		SharedPreferences.Editor editor = edit();
		editor.putString("authToken", authToken);
		editor.apply();
	}
	
	public synchronized void setTokenState(int tokenState) {
		SharedPreferences.Editor editor = edit();
		editor.putInt("tokenState", tokenState);
		editor.apply();
	}

	public String getVsTime() {
		return getString("vs_time", "");
	}

	@Override
	public void setDeviceId(String deviceId) {
		// Stored under the same key getVsTime reads, so getVsTime returns the last id set here.
		putString("vs_time", deviceId);
	}

	public String getChatText(String id){
		// Each chat gets its own key; for example, id "42" is stored as "chatText_42", and an id
		// with no entry returns an empty string.
		return getString(String.format("%s_%s", "chatText", id), "");
	}

	public void setChatText(String id, String mText){
		putString(String.format("%s_%s", "chatText", id), mText);
	}

	public boolean isChatsLoaded() {
		return getBoolean("isChatsLoaded", false);
	}

	@Override
	public void setServerUrl(String serverName) {
		putString("cs_name", serverName);
	}
	
	@Override
	public String getServerUrl() {
		return getString("cs_name", "");
	}

	public void setChatsLoaded(boolean b){
		putBoolean("isChatsLoaded",b);
	}

	public int getExpandCategory() {
		return getInt("expandCategory", 0);
	}

	public void incrementExpandCategory(){
		setExpandCategory(getExpandCategory() + 1);
	}
	
	public void setExpandCategory(int i){
		putInt("expandCategory", i);
	}

	@Override
	public void setServerId(int dto) {
		putInt("dto", dto);
	}
	
	public int getRev() {
		return getInt("rev", 0);
	}
	
	public String getEnvironment() {
		return getString("environment", "");
	}
	
	public void setEnvironment(String value) {
		putString("environment", value);
	}
	
	public int getLastCommand() {
		return getInt("lastCommand", 0);
	}
	
	/**
	 * Drops every stored value of this profile's chat settings, and the copies held in memory.
	 */
	public synchronized void clear() {
		edit().clear().apply();
		payloads = null;
		otfGuidCache = null;
		stickerTab = 0;
	}

	public void clearOtfGuids() {
		// Writes an empty JSON array and drops the cache, so the next getOtfGuids parses the empty
		// list.
		putString("otfGUIDs", "[]");
		otfGuidCache = null;
	}

	public JSONArray getOtfGuidsJson() {
		JSONArray jsonArray;
		try {
			String guidsStr = getString("otfGUIDs", "[]");
			jsonArray = new JSONArray(guidsStr);
		} catch (Exception e) {
			jsonArray = new JSONArray();
			AppLogger.logUntaggedError(e);
		}
		return jsonArray;
	}
	
	public Set<String> getOtfGuids() {
		if (otfGuidCache == null) {
			// LinkedHashSet keeps the stored order, which addOtfGuid relies on to find the oldest
			// ids.
			otfGuidCache = new LinkedHashSet<String> ();
			JSONArray jsonArray = getOtfGuidsJson();
			for (int i = 0; i < jsonArray.length(); i++) {
		        try {			    
					otfGuidCache.add(jsonArray.getString(i));
		        }
		        catch (Exception e) {
		        	AppLogger.logUntaggedError(e);
		        }
	    	}
		}
		return otfGuidCache;
	}
	
	// Keeps at most 10 ids, dropping the oldest ones first.
	public Set<String> addOtfGuid(String otfGuid) {
		Set<String> otfGuids = getOtfGuids();
		// A duplicate id returns false here, so neither its position nor storage changes.
		if (otfGuids.add(otfGuid)) {
			if(otfGuids.size() > 10) {
			    // The iterator starts at the oldest id; for example, with 11 ids, one removal
			    // brings the set back to 10.
			    Iterator<String> i = otfGuids.iterator();
				while(otfGuids.size() > 10
					&& i.hasNext()) {
				    i.next();
				    i.remove();
				}
			}
			// The whole trimmed set is written back as a JSON array in iteration order.
			putString("otfGUIDs", (new JSONArray(otfGuids)).toString());
		}
		return otfGuids;
	}
	
	public void updateLastCommand(int command) {
		// Keeps only the highest command seen: with 5 stored, 3 is ignored and 7 replaces it.
		if (getLastCommand() < command) {
			putInt("lastCommand", command);
		}
	}
	
	public PhraseRecordStore getPayloads() {
		if (payloads == null) {
			// Parsed once per cache lifetime; clear sets the field back to null, so the next call
			// parses storage again.
			payloads = PhraseRecordStore.parse(getString("payloads", ""));
		}
		return payloads;
	}
	
	public void savePayloads() {
		putString("payloads", getPayloads().toJson().toString());
	}

	public boolean isNeedReloadChat(){
		return getBoolean("needReloadChat", false);
	}

	public void setNeedReloadChat(boolean b){
		putBoolean("needReloadChat", b);
	}

	public void setStickerTab(int type) {
		// The write is skipped when the stored value already matches. getStickerTab
		// refreshes that value from storage.
		if(getStickerTab() != type) {
			stickerTab = type;
			putInt("stkrstab", stickerTab);
		}
	}

	public int getStickerTab() {
		return (stickerTab = getInt("stkrstab", 1));
	}

	/**
	 * The page the chat room opens on; the first page until one is stored.
	 */
	public int getChatPage() {
		return getInt("chatPage", 0);
	}

	public boolean isDoNotShowPhotosRequest() {
		return getBoolean("doNotShowPhotosRequest", false);
	}
	
	public void setDoNotShowPhotosRequest(boolean value) {
		putBoolean("doNotShowPhotosRequest", value);
	}

	public Date getNewChatsDate() {
		return new Date(getLong("newChatsDate", 0L));
	}

	public void setNewChatsDate(Date newDate) {
		commitLong("newChatsDate", newDate.getTime());
	}

	public void setNrgsm(int i){
		putInt("nrgsm", i);
	}
	
	public int getNrgsm(){
		return getInt("nrgsm", 0);
	}

	public boolean isReportUserDontShowAgain(){
		return getBoolean("reportUserDontShowAgain", false);
	}

	public void setReportUserDontShowAgain(){
		putBoolean("reportUserDontShowAgain", true);
	}

	@Override
	public AuthInfo getSession(){
		// Parses the string that setSession stored through AuthInfo.toString; an empty string is
		// passed when nothing is stored.
		return AuthInfo.parse(getString("chatToken", ""));
	}

	@Override
	public void setSession(AuthInfo authInfo){
		putString("chatToken", authInfo.toString());
	}

	public AuthInfo getSessionToken() {
		return AuthInfo.parse(getString("sessionToken", ""));
	}

	public void setSessionToken(AuthInfo session) {
		putString("sessionToken", session.toString());
	}

	public void setStkrsggstn(int state){
		putInt("stkrsggstn", state);
	}

	public int getStkrsggstn(){
		// An unset value reads as 1, so isStkrsggstnOn is true until another value is stored.
		return getInt("stkrsggstn", 1);
	}

	public boolean isStkrsggstnOn() {
		return getStkrsggstn() == 1;
	}


	public void setHpp(String guid){
		putString("hpp", guid);
	}

	public String getHpp() {
		return getString("hpp","");
	}

	public String getLastMoments(){
		return getString("lastMoments","");
	}
	
	public void setLastMoments(String data){
		SharedPreferences.Editor editor = edit();
		editor.putString("lastMoments", data);
		editor.apply();
	}

}
