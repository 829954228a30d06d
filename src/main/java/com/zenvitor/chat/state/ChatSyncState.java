/*
 * Wraps a JSON sync-state object, built from a string (ChatRoom passes its creatorGuid), whose
 * "ust" object maps each participant guid to that participant's JSON. getParticipants turns "ust"
 * into a HashMap of ChatParticipant through the shared participantCreator, and saveParticipants
 * rebuilds "ust" from a collection. The guid is taken from the map key on read and used as the key
 * on write. Other keys hold a state bit field and three sync times.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSyncState extends JsonEntry implements JsonEntry.IListCreator {

	public ChatSyncState() {
		
	}
	
	public ChatSyncState(String data) throws JSONException {
		super(data);
	}

	//==================================================================
	//	IListCreator
	//==================================================================
	
	@Override
	public List<ChatParticipant> createList() {
		return new ArrayList<ChatParticipant>();
	}

	@Override
	public Object createItem(String s, JSONObject jobj) {
		return createParticipant(s, jobj);
	}

	public ChatParticipant createParticipant(String s, JSONObject jobj) {
		// The guid comes from the key s, the same way participantCreator sets it.
		ChatParticipant p = new ChatParticipant(jobj);
		p.setGuid(s);
		return p;
	}
	
	//==================================================================
	//	Parameters
	//==================================================================
	
	public Map<String, ChatParticipant> getParticipants() {
		// Participants built through participantCreator take their guid from the map key,
		// so they can be passed to saveParticipants, which keys by guid.
		JSONObject obj = getJsonObject("ust");
		return JsonHelper.toMap(obj, participantCreator);
	}

	/**
	 * Stores participant info
	 * @param participants
	 * @throws JSONException
	 */
	public void saveParticipants(Collection<ChatParticipant> participants) throws JSONException {		
		// Builds a new object, so participants missing from the collection are dropped from "ust",
		// and when a guid repeats the last participant wins, because JSONObject.put replaces.
		JSONObject jobj = new JSONObject();
		for(ChatParticipant p : participants) {
			jobj.put(p.getGuid(), p.toJObject());
		}
		put("ust", (Object) jobj);		
	}
	
	public int getSyncState() {
		return getInt("state", 0);
	}
	
	public boolean isActive() {
		// Active when bit 1 of "state" is clear: state 2 is active, state 3 is not.
		return (getSyncState() & 1) == 0;
	}
		
	public void setGroupSyncTime(int value) {
		put("tsg", value);
	}

	public void setSyncTime(int value) {
		put("ts", value);
	}

	public void setPendingSyncTime(int value) {
		put("tsp", value);
	}

	//==================================================================
	//	IMapCreator
	//==================================================================

	private static IMapCreator<String, ChatParticipant> participantCreator = new IMapCreator<String, ChatParticipant>() {
		@Override
		public Map<String, ChatParticipant> createMap() {
			return new HashMap<String, ChatParticipant>();
		}
		
		@Override
		public void addEntry(Map<String, ChatParticipant> map, String sHash, JSONObject jobj) {
			// Null entries are skipped, so the map can hold fewer participants than "ust" has
			// keys.
			if (jobj != null) {
				ChatParticipant p = new ChatParticipant(jobj);
				p.setGuid(sHash);
				map.put(sHash, p);
			}
		}
	};
}
