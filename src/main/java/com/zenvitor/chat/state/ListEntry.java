/*
 * Stores a list view's index, menu number and text data as JSON fields under short keys; each
 * setter may throw JSONException.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;

public class ListEntry extends JsonEntry
{
	public void setViewIndex(int viewIndex) throws JSONException
	{
		putInt("lvi", viewIndex);
	}
	
	public void setMenuNumber(int menuNumber) throws JSONException
	{
		putInt("lvmn", menuNumber);
	}
	
	public void setData(String value) throws JSONException 
	{
		put("lvd", (Object) value);
	}
	
}
