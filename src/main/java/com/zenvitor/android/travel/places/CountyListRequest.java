/*
 * GET request for the areas under a parent id using flag 0x04, with the reply parsed as
 * CityListResponse. Chainable setters can add country and province names, but not a city name.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CountyListRequest extends AreaRequest<CityListResponse> {

	public CountyListRequest(ProfileContext pProfile, String pLocalLanguage, String pParentId) {
		// The parent id is sent as "id" unless it is null or empty.
		super(pProfile, pLocalLanguage, 0x04);
		areaId = pParentId;
	}

	@Override
	protected CityListResponse parseResponse(int pHttpStatus, Map<String, List<String>> pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return new CityListResponse(getProfile(), pHttpStatus, pHeaders, pBody);
	}
	
	/**
	 * Returns this for chaining. A null or empty value leaves "country" out of the query.
	 */
	public CountyListRequest setCountryName(String value){
		countryName = value;
		return this;
	}
	
	public CountyListRequest setProvinceName(String value){
		provinceName = value;
		return this;
	}
}
