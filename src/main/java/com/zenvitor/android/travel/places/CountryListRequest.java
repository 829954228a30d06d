/*
 * GET request for the country list using flag 0x01, with the reply parsed as CountryListResponse.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CountryListRequest extends AreaRequest<CountryListResponse> {

	public CountryListRequest(ProfileContext pProfile, String pLocalLanguage) {
		// Sets no parent id or names, so the query carries only the fixed parameters.
		super(pProfile, pLocalLanguage, 0x01);
	}

	@Override
	protected CountryListResponse parseResponse(int pHttpStatus, Map<String, List<String>> pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return new CountryListResponse(getProfile(), pHttpStatus, pHeaders, pBody);
	}
	
}
