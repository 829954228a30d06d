/*
 * Holds session auth values as keys of a JSON-backed entry, filled through chained setters; parse
 * rebuilds an instance from a stored JSON string and falls back to an empty one when the string is
 * empty or fails to parse.
 */
package com.zenvitor.chat.api_client;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;

public class AuthInfo extends JsonEntry
{
	public static final AuthInfo EMPTY = new AuthInfo();

	public AuthInfo() {}

	private AuthInfo(String jsonStr) throws JSONException
	{
		super(jsonStr);
	}

	public static AuthInfo parse(String jsonStr)
	{
		AuthInfo info;
		if (StringHelper.isEmpty(jsonStr))
			info = new AuthInfo();
		else
		{
			try
			{
				info = new AuthInfo(jsonStr);
			} catch (Exception ex)
			{
				ApiLogger.error(ex);
				info = new AuthInfo();
			}
		}
		return info;
	}

	public AuthInfo setToken(String token)
	{
		put("Token", (Object) token);
		return this;
	}

	public AuthInfo setAppVersion(String version)
	{
		put("AppVersion", (Object) version);
		return this;
	}
	
	public AuthInfo setMetaMarker(String metaMarker)
	{
		// A null marker is stored as an empty string, the same value getMetaMarker returns when
		// the key is absent.
		put("MetaMarker", metaMarker == null ? "" : (Object) metaMarker);
		return this;
	}

	public String getToken()
	{
		return getString("Token");
	}

	public String getAppVersion()
	{
		return getString("AppVersion");
	}
	
	public String getMetaMarker()
	{
		return optString("MetaMarker", "");
	}
	
	public boolean isAppVersionMismatch(String appVersion)
	{
		final String sessAppVersion = getAppVersion();
		// An empty stored version always counts as a mismatch; otherwise the versions are compared
		// ignoring case.
		return StringHelper.isEmpty(sessAppVersion) || !sessAppVersion.equalsIgnoreCase(appVersion);
	}
}
