/*
 * Represents a city entry read from a JSON object and supplies its country and province names for
 * display next to the city's own name. Each localized getter uses the English key when the profile
 * language is English. Otherwise it uses the local key and falls back to the English key when that
 * is empty. The result is cached in a field on the first call. The two full titles join the city
 * with its province and then its country, most specific part first.
 */
package com.zenvitor.android.travel.area;

import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.ui.custom.SectionalListView;

import org.json.JSONObject;

/**
 * 国家 > 省 > 市 描述类
 *
 */
public class CityArea extends TravelArea implements SectionalListView.SectionItem {

	/**
	 * Filled on the first getCountryName call, so a later change of profile language does not
	 * alter it.
	 */
	private String countryName;
	private String provinceName;
	private String countryEnglish;
	private String provinceEnglish;
	
	public CityArea(ProfileContext pProfile, JSONObject json) {
		super(pProfile, json);

	}

	public String getCountryName(){
		if (countryName == null){
			if (isEnglishLocale()){
				countryName = getCountryEnglish();
			}else{
				countryName = getString("country");
				if (TextUtils.isEmpty(countryName))
					countryName = getCountryEnglish();
			}
		}
		return countryName;
	}
	
	public String getProvinceName(){
		if (provinceName == null){
			if (isEnglishLocale()){
				provinceName = getProvinceEnglish();
			}else{
				provinceName = getString("province");
				if (TextUtils.isEmpty(provinceName))
					provinceName = getProvinceEnglish();
			}
		}
		return provinceName;
	}

	public String getCountryEnglish(){
		// A null lookup is not stored, so the next call reads the JSON again.
		if (countryEnglish == null)
			countryEnglish = getString("country_en");
		return countryEnglish;
	}
	
	public String getProvinceEnglish(){
		if (provinceEnglish == null)
			provinceEnglish = getString("province_en");
		return provinceEnglish;
	}
	
	@Override
	public String getLabel() {
		return null;
	}
	
	@Override
	public boolean isSpecial() {
		return false;
	}

	@Override
	public String getFullTitle() {
		// For example, a city "Lyon" with province "Auvergne" and country "France" gives "Lyon /
		// Auvergne / France". An empty province drops its segment and gives "Lyon / France".
		String item = getSearchText();
		String country = getCountryName();
		String province = getProvinceName();
		
		StringBuilder sb = new StringBuilder();
		sb.append(item);
		if (!TextUtils.isEmpty(province))
			sb.append(String.format(" / %s", province));
		if (!TextUtils.isEmpty(country))
			sb.append(String.format(" / %s", country));
		
		return sb.toString();
	}
	
	@Override
	public String getFullEnglishTitle() {
		// Uses only the "_en" keys and ignores the profile language, so this title is the same in
		// every locale.
		String item = getEnglishName();
		String country = getCountryEnglish();
		String province = getProvinceEnglish();
		
		StringBuilder sb = new StringBuilder();
		sb.append(item);
		if (!TextUtils.isEmpty(province))
			sb.append(String.format(" / %s", province));
		if (!TextUtils.isEmpty(country))
			sb.append(String.format(" / %s", country));
		
		return sb.toString();
	}
	
	@Override
	public AreaType getAreaType() {
		return AreaType.City;
	}

}
