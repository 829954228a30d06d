/*
 * POSTs the "CommitTravelProfileExternal" action with the selected destination area and home area
 * from a TravelRequest, plus its service codes. The reply is parsed as ResultStatusResponse. The
 * constructor reads both selected entries once and flattens each one by area type into an area id,
 * a code and English province, city and county names. getParameters sends the id and code for each
 * area, always includes hostService, and leaves out any empty optional name. The signature is
 * fixed at construction, as in ClearProfileRequest.
 */
package com.zenvitor.android.travel.places;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.Md5Hasher;
import com.zenvitor.android.rest.request.JsonPostRequest;
import com.zenvitor.android.travel.TravelRequest;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.area.ProvinceArea;
import com.zenvitor.android.travel.area.TravelArea;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CommitProfileRequest extends JsonPostRequest{

	private final String serverUrl;
	private final String authToken;
	private final String userId;
	private final String signature;
	
	/**
	 * Filled only as deep as the selected area's type goes; for example, a Province leaves
	 * travelCity and travelCounty null.
	 */
	private String travelAreaId;
	private String travelCountry;
	private String travelProvince;
	private String travelCity;
	private String travelCounty;
	
	/**
	 * Same depth rule as the travel fields, applied to the home area.
	 */
	private String hostAreaId;
	private String hostCountry;
	private String hostProvince;
	private String hostCity;
	private String hostCounty;
	private final String hostService;
	
	@Override
	protected Object createResponse(int pHttpStatus, Map pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return parseResponse(pHttpStatus, pHeaders, pBody);
	}
	
	public CommitProfileRequest(ProfileSource pProfileSource, TravelRequest pTravelRequest) throws Exception {
		super(pProfileSource);
		serverUrl = ((ProfileSource) getHPContext()).getSettings().getSocialUrls().getInterfaceUrl();
		authToken = ((ProfileSource) getHPContext()).getAuthToken();
		userId = ((ProfileSource) getHPContext()).getUserId();
		signature = new Md5Hasher().hashString(serverUrl + "CommitTravelProfileExternal" + authToken + userId);
		
		TravelArea travelArea = pTravelRequest.getTravelLocation().getSelectedEntry();
		// Each cast relies on getAreaType matching the concrete class, such as Province for
		// ProvinceArea. A mismatch throws ClassCastException.
		switch(travelArea.getAreaType()){
			case Country:
				CountryArea cntArea = (CountryArea)travelArea;
				travelAreaId = cntArea.getAreaId();
				// At every level the country parameter takes the selected area's own "code" value,
				// not a separate country field.
				travelCountry = cntArea.getAreaCode();
				break;
			case Province:
				ProvinceArea provArea = (ProvinceArea)travelArea;
				travelAreaId = provArea.getAreaId();
				travelCountry = provArea.getAreaCode();
				// English names are sent whatever the app language is, so the committed values do
				// not depend on locale.
				travelProvince = provArea.getEnglishName();
				break;
			case City:
				CityArea cityArea = (CityArea)travelArea;
				travelAreaId = cityArea.getAreaId();
				travelCountry = cityArea.getAreaCode();
				// For a city, the province comes from "province_en" and the city from the entry's
				// own "name_en".
				travelProvince = cityArea.getProvinceEnglish();
				travelCity = cityArea.getEnglishName();
				break;
			case CityCounty:
				CityCountyArea countyArea = (CityCountyArea)travelArea;
				travelAreaId = countyArea.getAreaId();
				travelCountry = countyArea.getAreaCode();
				travelProvince = countyArea.getProvinceEnglish();
				// For a district, the city comes from "city_en" and the county from the entry's
				// own "name_en".
				travelCity = countyArea.getCityEnglish();
				travelCounty = countyArea.getEnglishName();
				break;
		}

		TravelArea hostArea = pTravelRequest.getHomeLocation().getSelectedEntry();
		// Repeats the mapping above for the home location, writing into the host fields.
		switch(hostArea.getAreaType()){
			case Country:
				CountryArea cntArea = (CountryArea)hostArea;
				hostAreaId = cntArea.getAreaId();
				hostCountry = cntArea.getAreaCode();
				break;
			case Province:
				ProvinceArea provArea = (ProvinceArea)hostArea;
				hostAreaId = provArea.getAreaId();
				hostCountry = provArea.getAreaCode();
				hostProvince = provArea.getEnglishName();
				break;
			case City:
				CityArea cityArea = (CityArea)hostArea;
				hostAreaId = cityArea.getAreaId();
				hostCountry = cityArea.getAreaCode();
				hostProvince = cityArea.getProvinceEnglish();
				hostCity = cityArea.getEnglishName();
				break;
			case CityCounty:
				CityCountyArea countyArea = (CityCountyArea)hostArea;
				hostAreaId = countyArea.getAreaId();
				hostCountry = countyArea.getAreaCode();
				hostProvince = countyArea.getProvinceEnglish();
				hostCity = countyArea.getCityEnglish();
				hostCounty = countyArea.getEnglishName();
				break;
		}
		hostService = pTravelRequest.getServiceCodes();
	}

	@Override
	public String getUrl() {
		return serverUrl;
	}
	
	protected ResultStatusResponse parseResponse(int pHttpStatus, Map<String, List<String>> pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return ResultStatusResponse.fromResponse(pHttpStatus, pHeaders, pBody);
	}
	
	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParameter(params, "action", "CommitTravelProfileExternal");
        addParameter(params, "signature", signature);
        addParameter(params, "AuthToken", authToken);
        addParameter(params, "UserId", userId);
        
        // Country and area id are added even when null or empty. For example, a City destination
        // sends countryTravelTo and AreaIdTravelTo, adds provinceTravelTo only if "province_en" is
        // non-empty, adds cityTravelTo, and never sends countyTravelTo.
        addParameter(params, "countryTravelTo", travelCountry);
        addParameter(params, "AreaIdTravelTo", travelAreaId);
        if (!TextUtils.isEmpty(travelProvince))
        	addParameter(params, "provinceTravelTo", travelProvince);
        if (!TextUtils.isEmpty(travelCity))
        	addParameter(params, "cityTravelTo", travelCity);
        if (!TextUtils.isEmpty(travelCounty))
        	addParameter(params, "countyTravelTo", travelCounty);
        
        addParameter(params, "hostCountry", hostCountry);
        addParameter(params, "hostAreaId", hostAreaId);
        if (!TextUtils.isEmpty(hostProvince))
        	addParameter(params, "hostProvince", hostProvince);
        if (!TextUtils.isEmpty(hostCity))
        	addParameter(params, "hostCity", hostCity);
        if (!TextUtils.isEmpty(hostCounty))
        	addParameter(params, "hostCounty", hostCounty);
        // Always sent, unlike the optional host names above.
        addParameter(params, "hostService", hostService);
		return params;
	}

}
