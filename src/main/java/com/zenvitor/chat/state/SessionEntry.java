/*
 * JSON-backed session record; parse turns a string into an entry without throwing, and
 * getResetGuid reads one field from it.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;

public class SessionEntry extends JsonEntry
{
	private SessionEntry(String json) throws JSONException
	{
		super(json);
	}
	
	public SessionEntry()
	{
		
	}
	
	
	public static SessionEntry parse(String json)
	{
		SessionEntry sync_json;
		// Empty input gives an empty entry, and malformed JSON is logged and also gives an empty
		// entry, so every call returns a non-null object.
		if (StringHelper.isEmpty((CharSequence) json))
			sync_json = new SessionEntry();
		else 
		{
			try
			{
				sync_json = new SessionEntry(json);
			}
			catch (Exception e)
			{
				sync_json = new SessionEntry();
				ApiLogger.log(e);
			}
		}
		return sync_json;
	}
	
	public String getResetGuid()
	{
		// Passes "" as the fallback value for the reset guid.
		return getString("reset_guid", "");
	}
}
