/*
 * Top-level country entry. Both titles are just its own display or English name with no parent
 * parts, and it reports the Country area type.
 */
package com.zenvitor.android.travel.area;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.ui.custom.SectionalListView;

import org.json.JSONObject;

public class CountryArea extends TravelArea implements SectionalListView.SectionItem {

	public CountryArea(ProfileContext pProfile, JSONObject json) {
		super(pProfile, json);
	}

	@Override
	public String getFullTitle() {
		return getSearchText();
	}
	
	@Override
	public String getFullEnglishTitle() {
		return getEnglishName();
	}
	
	@Override
	public AreaType getAreaType() {
		return AreaType.Country;
	}

	@Override
	public String getLabel() {
		return null;
	}

}
