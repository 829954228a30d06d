/*
 * Holds one bill operation record and converts it to and from a flat JSON object whose keys all
 * carry the billop_ prefix. fromJson fills all seven fields from those keys, and toJson writes
 * them back under the same names. Only four of the fields have getters.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class BillOperation {
	private String billopId;
	private String billId;
	private String userId;
	private String dateTime;
	private String billOp;
	private String read;
	private String result;	
	
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("billop_id", billopId);
		jsonObject.put("billop_bill_id", billId);
		jsonObject.put("billop_user_id", userId);
		jsonObject.put("billop_date_time", dateTime);
		jsonObject.put("billop_bill_op", billOp);
		jsonObject.put("billop_read", read);
		jsonObject.put("billop_result", result);
		return jsonObject;
	}
	
	/**
	 * Every field comes back non-null, because each read falls back to the empty string when its
	 * key is absent, so callers can compare values without null checks.
	 */
	public static BillOperation fromJson(JSONObject jsonObject) {
		BillOperation instance = new BillOperation();
		instance.billopId = jsonObject.optString("billop_id", "");
		instance.billId = jsonObject.optString("billop_bill_id", "");
		instance.userId = jsonObject.optString("billop_user_id", "");
		instance.dateTime = jsonObject.optString("billop_date_time", "");
		instance.billOp = jsonObject.optString("billop_bill_op", "");
		instance.read = jsonObject.optString("billop_read", "");
		instance.result = jsonObject.optString("billop_result", "");
		return instance;
	}

	public String getUserId() {
		return userId;
	}
	
	public String getDateTime() {
		return dateTime;
	}

	public String getBillOp() { 
		return billOp; 
	}
	
	public String getRead() { 
		return read; 
	}
}
