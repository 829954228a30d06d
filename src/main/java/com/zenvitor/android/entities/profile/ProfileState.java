package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's status: flag bits, gender and the time stamp of the last change.
 */
public interface ProfileState {
	int getGender();
	int getFlags();
	String getStamp();
	boolean isFlag128Set();
	boolean isFlag256Set();
	boolean isFlag1Set();
	boolean isFlag2Set();
	boolean isFlag4Set();
	boolean isFlag8Set();
	boolean isFlag16Set();
	boolean isFlag32Active();
	boolean isFlag64Set();
	JSONObject toJson() throws JSONException;
	ProfileState copyClearingFlags();
}
