/*
 * Static helpers that turn response text into objects. Gson maps JSON to and from bean classes,
 * and org.json pulls out the "data" member, in getDataObj only when the "code" member marks
 * success. Each helper catches its own exception, prints the stack trace and returns null, so
 * callers must check for null instead of catching.
 */
package com.zenvitor.android.entities.tpdata;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHelpter {
    
	/**
	 * Returns null for null input, or when Gson throws, for example on malformed JSON or a type
	 * mismatch.
	 */
	public static <T> T getObject(String param, Class<T> cls){
		T obj= null;
		if (param!=null) {
			try {
				Gson gson =new Gson();
				obj =gson.fromJson(param, cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	public static<T extends Object> String optObject(T param){
		String str= null;
		if (param!=null) {
			try {
				Gson gson =new Gson();
				str =gson.toJson(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	
	/**
	 * A missing "data" key yields "" rather than null, and an object or array under "data" comes
	 * back as its JSON text.
	 */
	public static String getData(String param){
		String data = null;
		if (param!=null&&!param.equals("")) {
			try {
				JSONObject obj =new JSONObject(param);
				if (obj!=null) {
					data =obj.optString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}	
	
	public static JSONObject getDataObj(String param){
		JSONObject data = null;
		if (param!=null&&!param.equals("")) {
			try {
				JSONObject obj =new JSONObject(param);
				// Stays null when the code check fails or when "data" is not a JSON object.
				if (obj!=null&&isSuccuss(obj)) {
					data =obj.optJSONObject("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	public static JSONObject getDataObject(String param){
		JSONObject data = null;
		if (param!=null&&!param.equals("")) {
			try {
				data =new JSONObject(param);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * True only when "code", read as a string, is exactly "000000"; a missing code reads as "" and
	 * fails.
	 */
	public static boolean isSuccuss(JSONObject param){
		boolean flag =false;
		if (param!=null) {
			String code =param.optString("code");
			if (code!=null&&code.equals("000000")) {
				flag =true;
			}
		}
		return flag;
	}
	
}
