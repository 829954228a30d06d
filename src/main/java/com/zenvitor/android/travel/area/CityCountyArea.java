/*
 * Represents a district under a city, with country, province and city names read from its JSON
 * object. Each localized getter follows one rule: in an English locale it returns the "_en" value.
 * Otherwise it returns the local key and falls back to the "_en" value when that is empty. Every
 * value is cached after its first read. The full titles list the district, city, province and
 * country in that order and skip any empty part.
 */
package com.zenvitor.android.travel.area;

import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.ui.custom.SectionalListView;

import org.json.JSONObject;

/**
 * 国家 > 省 > 市 > 区 描述类
 *
 */
public class CityCountyArea extends TravelArea implements SectionalListView.SectionItem {

	private String countryName;
	private String provinceName;
	/**
	 * Cached by getCityName; like the other name caches it keeps the language choice made at its
	 * first read.
	 */
	private String cityName;
	private String countryEnglish;
	private String provinceEnglish;
	private String cityEnglish;
	
	public CityCountyArea(ProfileContext pProfile, JSONObject json) {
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

	/**
	 * English locale reads "city_en". Any other language reads "city" and falls back to "city_en"
	 * when that is empty.
	 */
	public String getCityName(){
		if (cityName == null){
			if (isEnglishLocale()){
				cityName = getCityEnglish();
			}else{
				cityName = getString("city");
				if (TextUtils.isEmpty(cityName))
					cityName = getCityEnglish();
			}
		}
		return cityName;
	}
	
	public String getCountryEnglish(){
		if (countryEnglish == null)
			countryEnglish = getString("country_en");
		return countryEnglish;
	}
	
	public String getProvinceEnglish(){
		if (provinceEnglish == null)
			provinceEnglish = getString("province_en");
		return provinceEnglish;
	}

	public String getCityEnglish(){
		if (cityEnglish == null)
			cityEnglish = getString("city_en");
		return cityEnglish;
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
		// For example, district "Xuhui", city "Shanghai", an empty province and country "China"
		// give "Xuhui / Shanghai / China".
		String item = getSearchText();
		String country = getCountryName();
		String province = getProvinceName();
		String cityName = getCityName();
		
		StringBuilder sb = new StringBuilder();
		sb.append(item);
		if (!TextUtils.isEmpty(cityName))
			sb.append(String.format(" / %s", cityName));
		if (!TextUtils.isEmpty(province))
			sb.append(String.format(" / %s", province));
		if (!TextUtils.isEmpty(country))
			sb.append(String.format(" / %s", country));
		
		return sb.toString();
	}
	
	@Override
	public String getFullEnglishTitle() {
		// Built from the "name_en", "city_en", "province_en" and "country_en" keys only, whatever
		// the profile language.
		String item = getEnglishName();
		String country = getCountryEnglish();
		String province = getProvinceEnglish();
		String city = getCityEnglish();
		
		StringBuilder sb = new StringBuilder();
		sb.append(item);
		if (!TextUtils.isEmpty(city))
			sb.append(String.format(" / %s", city));
		if (!TextUtils.isEmpty(province))
			sb.append(String.format(" / %s", province));
		if (!TextUtils.isEmpty(country))
			sb.append(String.format(" / %s", country));
		
		return sb.toString();
	}
	
	@Override
	public AreaType getAreaType() {
		return AreaType.CityCounty;
	}

}
