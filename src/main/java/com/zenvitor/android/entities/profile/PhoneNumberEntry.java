/*
 * Reads a phone number and its code from a JSON entry on first request, caching each non-empty
 * value, and offers them as label A and label B.
 */
package com.zenvitor.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class PhoneNumberEntry extends JsonEntry implements ProfileLabels
{
	private String
		number = "",
		code = "";

	PhoneNumberEntry(){
		
	}
	
	public PhoneNumberEntry(JSONObject json){
		super(json);
	}
	
	@Override
	public String getLabelA() 
	{
		// The cache is refilled whenever it is empty, so a key that yields an empty string is
		// looked up again on every call.
		if(TextUtils.isEmpty(number))
			number = getString("number");

		return number;
	}

	@Override
	public String getLabelB() 
	{
		if(TextUtils.isEmpty(code))
			code = getString("code");
		
		return code;
	}
	
	@Override
	public boolean isLabelled()
	{
		return TextUtils.isEmpty(getLabelA());
	}
}
