/*
 * Wraps one participant's JSON object, where "ap" holds the approval state, "st" the status, "cf"
 * the value returned as the third id, and "trash_st" and "trash_fs" trash data. guid, sortOrder
 * and clientFlags are plain fields set by callers rather than read from that object. ChatSyncState
 * builds these objects from its "ust" map, with the map key supplied as the guid.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.chat.model.IIdTriple;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatParticipant extends JsonEntry implements IIdTriple {

	public ChatParticipant() {
	}
	
	public ChatParticipant(JSONObject jobj) {
		super(jobj);
	}
	
	public int getApprovalState() {
		return getInteger("ap");
	}
	
	public int getStatus() {
		return getInt("st", 2);
	}
	
	public boolean isApproved() {
		// True only when "ap" holds exactly 2; isPending below checks for 3 the same way.
		return getApprovalState() == 2;
	}
	
	public boolean isPending() {
		return getApprovalState() == 3;
	}

	public void setApprovalState(int approvalState) throws JSONException {
		put("ap", approvalState);
	}

	//==================================================================
	//	Parameters
	//==================================================================
	
	private String guid;
	/**
	 * The guid field is filled by ChatSyncState from the map key, and sortOrder and clientFlags
	 * only through their setters.
	 */
	private int sortOrder;
	private int clientFlags;
	
	public String getGuid() {
		return guid;
	}
	
	public void setGuid(String value) {
		guid = value;
	}
	
	//==================================================================
	//	Implementation of IIdTriple interface
	//==================================================================
	
	@Override
	public int getFirstId() {
		// The first id is the clientFlags field, the same value getClientFlags returns.
		return clientFlags;
	}
	
	public void setSortOrder(int value) {
		sortOrder = value;
	}

	@Override
	public int getSecondId() {
		return sortOrder;
	}
	
	public int getClientFlags() {
		return clientFlags;
	}

	public void setClientFlags(int value) {
		clientFlags = value;
	}
	
	@Override
	public int getThirdId() {
		// Unlike getFirstId, this reads the "cf" key of the JSON object and not the clientFlags
		// field, so the two can differ.
		return getInt("cf", 0);
	}

	public void setTrashState(int state) throws JSONException {
		put("trash_st", state);
	}
	
	public void setTrashFiles(JSONObject files) throws JSONException {
		put("trash_fs", files);
	}
	
}
