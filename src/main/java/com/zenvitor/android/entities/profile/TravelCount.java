/*
 * Profile-side TravelCount that stores a user id and a travel count read from JSON and writes them
 * back under the same two keys.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelCount extends com.zenvitor.chat.model.TravelCount {
	private String userId;
	private String travelCount;

	
	@Override
	public JSONObject toJObject() throws JSONException{
		JSONObject item = new JSONObject();
		item.put("user_id", userId);
		item.put("travel_count", travelCount);
		
		return item;
	}
	
	public static TravelCount fromJson(JSONObject json){
		TravelCount travelCount = new TravelCount();
		travelCount.userId = json.optString("user_id", "");
		// optString turns a missing key into "" and a number into its text. For example,
		// {"travel_count": 3} reads as "3", and toJObject later writes the string "3".
		travelCount.travelCount = json.optString("travel_count", "");
		return travelCount;
	}
	

	@Override
	public String getUserId() {
		return userId;
	}
	
	

	@Override
	public String getTravelCount() {
		return travelCount;
	}
}
