/*
 * Base for the area hierarchy. It wraps a JSON object through JsonEntry together with the profile
 * context. On first use it reads and caches the id, code, names, level and bottom flag, choosing
 * the display name by the profile language. It gives SectionalListView a section letter taken from
 * that name. A country flag loader is attached lazily by looking up the area code in the profile's
 * cache helper. Subclasses supply the area type and both full titles.
 */
package com.zenvitor.android.travel.area;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.custom.SectionalListView;

import org.json.JSONObject;

public abstract class TravelArea extends JsonEntry implements SectionalListView.SectionItem {
	
	/**
	 * Works on raw JSON before any area object exists; org.json's optString returns "" when
	 * "level" is absent.
	 */
	public static String parseLevel(JSONObject json){
		return json.optString("level");
	}
	
	private String areaId;
	private String areaCode;
	private String localName;
	private String englishName;
	private String bottomFlag;
	private String levelValue;
	/**
	 * First character of the display name, cached by getTitle, or "" when the name is empty.
	 */
	private CharSequence sectionLetter;
	private CountryItem imageLoader;
	/**
	 * Set after the first lookup so that a missing country entry is not searched for again.
	 */
	private boolean imageLoadAttempted;
	protected final ProfileContext profile;
	
	public TravelArea(ProfileContext pProfile, JSONObject json) {
		super(json);
		profile = pProfile;
	}

	public abstract String getFullTitle();
	
	public abstract String getFullEnglishTitle();
	
	public abstract AreaType getAreaType();
	
	public String getAreaId(){
		if (areaId == null)
			areaId = getString("id");
		return areaId;
	}
	
	public String getAreaCode(){
		if (areaCode == null)
			areaCode = getString("code");
		return areaCode;
	}
	
	@Override
	public String getSearchText() {
		// English locale uses "name_en". Any other language uses "name" and falls back to
		// "name_en" when that is empty. The choice is cached, so a later language change is not
		// reflected.
		if (localName == null){
			if (isEnglishLocale()){
				localName = getEnglishName();
			}else{
				localName = getString("name");
				if (TextUtils.isEmpty(localName))
					localName = getEnglishName();
			}
		}
		return localName;
	}
	
	/**
	 * Lists sort by the display name, so the sections that getTitle takes from it stay together.
	 */
	public String getSortKey(){
		return getSearchText();
	}
	
	public String getEnglishName(){
		if (englishName == null)
			englishName = getString("name_en");
		return englishName;
	}
	
	@Override
	public CharSequence getTitle() {
		// For example, "Paris" gives "P". An empty display name stores "" instead of calling
		// subSequence on it.
		if (sectionLetter == null){
			if (!TextUtils.isEmpty(getSearchText()))
				sectionLetter = getSearchText().subSequence(0, 1);
			else
				sectionLetter = "";
		}
		return sectionLetter;
	}
	
	public String getBottomFlag(){
		if (bottomFlag == null)
			bottomFlag = getString("isbottom");
		return bottomFlag;
	}
	
	public boolean isBottom(){
		// True only when "isbottom" is exactly "1"; "0" or any other text gives false.
		return getBottomFlag().compareTo("1") == 0;
	}
	
	public String getLevel(){
		if (levelValue == null)
			levelValue = getString("level");
		return levelValue;
	}
	
	@Override
	public boolean isSpecial() {
		return false;
	}

	// The country entry is looked up only once, even when none is found.
	private CountryItem ensureImageLoader(ProfileContext pProfile){
		
		if (!imageLoadAttempted && imageLoader == null){
			CountryEntry countryEntry = pProfile.getCacheHelper().getLanguageItem(getAreaCode());
			if (countryEntry != null)
				imageLoader = new CountryItem(pProfile, countryEntry);
			imageLoadAttempted = true;
		}
		
		return imageLoader;
	}
	
	/**
	 * When no country entry matches the area code, the listener is not registered anywhere.
	 */
	public void addImageCallback(AvatarIconListener value){
		CountryItem imageLoader = ensureImageLoader(profile);
		if (imageLoader != null)
			imageLoader.addListener(value);
	}

	public void removeImageCallback(AvatarIconListener value){
		CountryItem imageLoader = ensureImageLoader(profile);
		if (imageLoader != null)
			imageLoader.removeListener(value);
			
	}
	
	public BitmapDrawable getImageDrawable(){
		CountryItem imageLoader = ensureImageLoader(profile);
		// Returns null when the area code has no country entry.
		return imageLoader != null ? imageLoader.getFlag() : null; 
	}

	boolean isEnglishLocale(){
		// Only the exact string "en" counts, so a value such as "en-US" is treated as non-English.
		return (profile.getDispatcher().getLanguage().compareTo("en") == 0);
	}
	
	public enum AreaType{
		Country,
		Province,
		City,
		CityCounty;
	}
}
