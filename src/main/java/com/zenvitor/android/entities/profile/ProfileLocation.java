/*
 * Holds country, province, city and county strings read from a JSON object, and writes them back
 * under the same four keys.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileLocation
{
	public ProfileLocation(){}

	public ProfileLocation(JSONObject jo)
	{
		// With null input, or with the no-arg constructor, all four fields stay null. optString
		// gives an empty string for a missing key instead.
		if (jo != null)
		{
			country = jo.optString("country");
			province = jo.optString("province");
			city = jo.optString("city");
			county = jo.optString("county");
		}
	}

	private String country;
	private String province;
	private String city;
	private String county;
	
	public String getCountry() 
	{
		return country;
	}
	public String getProvince() 
	{
		return province;
	}
	public String getCity() 
	{
		return city;
	}
	public String getCounty() 
	{
		return county;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject jo = new JSONObject();
		// org.json drops a key when put is given null, so fields left null are absent from the
		// output.
		jo.put("country", getCountry());
		jo.put("province", getProvince());
		jo.put("city", getCity());
		jo.put("county", getCounty());
		return jo;
	}
}
