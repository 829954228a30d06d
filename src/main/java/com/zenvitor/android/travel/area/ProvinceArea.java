/*
 * Represents a province whose titles add the country name after the province's own name. The
 * country name follows the profile language, falling back to "country_en" when the local "country"
 * value is empty. Both names are cached after their first read.
 */
package com.zenvitor.android.travel.area;

import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.ui.custom.SectionalListView;

import org.json.JSONObject;

/**
 * 国家 > 省 描述类
 *
 */
public class ProvinceArea extends TravelArea implements SectionalListView.SectionItem {
	
	private String countryName;
	private String countryEnglish;

	public ProvinceArea(ProfileContext pProfile, JSONObject json) {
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
	
	/**
	 * Private, so only this class reads "country_en"; it backs both the localized fallback and the
	 * English title.
	 */
	private String getCountryEnglish(){
		if (countryEnglish == null)
			countryEnglish = getString("country_en");
		return countryEnglish;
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
		// For example, "Bavaria" with country "Germany" gives "Bavaria / Germany". An empty
		// country leaves just "Bavaria".
		String item = getSearchText();
		String country = getCountryName();
		
		StringBuilder sb = new StringBuilder();
		sb.append(item);
		if (!TextUtils.isEmpty(country))
			sb.append(String.format(" / %s", country));
		
		return sb.toString();
	}
	
	@Override
	public String getFullEnglishTitle() {
		// Uses "name_en" and "country_en" even when the profile language is not English.
		String item = getEnglishName();
		String country = getCountryEnglish();
		
		StringBuilder sb = new StringBuilder();
		sb.append(item);
		if (!TextUtils.isEmpty(country))
			sb.append(String.format(" / %s", country));
		
		return sb.toString();
	}
	
	@Override
	public AreaType getAreaType() {
		return AreaType.Province;
	}

}
