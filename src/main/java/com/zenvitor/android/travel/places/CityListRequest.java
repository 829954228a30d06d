/*
 * GET request for the areas under a parent id using flag 0x08, with the reply parsed as
 * CountyListResponse. Chainable setters can add country, province and city names to the query.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CityListRequest extends AreaRequest<CountyListResponse> {

	public CityListRequest(ProfileContext pProfile, String pLocalLanguage, String pParentId) {
		// The parent id goes out as the "id" parameter.
		super(pProfile, pLocalLanguage, 0x08);
		areaId = pParentId;
	}

	@Override
	protected CountyListResponse parseResponse(int pHttpStatus, Map<String, List<String>> pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return new CountyListResponse(getProfile(), pHttpStatus, pHeaders, pBody);
	}
	
	/**
	 * Returns this so calls can chain. A null or empty value leaves the parameter out of the
	 * query.
	 */
	public CityListRequest setCountryName(String value){
		countryName = value;
		return this;
	}
	
	public CityListRequest setProvinceName(String value){
		provinceName = value;
		return this;
	}

	public CityListRequest setCityName(String value){
		cityName = value;
		return this;
	}
}
