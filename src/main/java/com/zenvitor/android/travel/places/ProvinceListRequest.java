/*
 * GET request for the areas under a parent id using flag 0x02, with the reply parsed as
 * ProvinceListResponse. One chainable setter can add a country name.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ProvinceListRequest extends AreaRequest<ProvinceListResponse> {

	public ProvinceListRequest(ProfileContext pProfile, String pLocalLanguage, String pParentId) {
		super(pProfile, pLocalLanguage, 0x02);
		areaId = pParentId;
	}

	@Override
	protected ProvinceListResponse parseResponse(int pHttpStatus, Map<String, List<String>> pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return new ProvinceListResponse(getProfile(), pHttpStatus, pHeaders, pBody);
	}
	
	/**
	 * Returns this for chaining. The name is sent as "country" only when it is non-empty.
	 */
	public ProvinceListRequest setCountryName(String value){
		countryName = value;
		return this;
	}
}
