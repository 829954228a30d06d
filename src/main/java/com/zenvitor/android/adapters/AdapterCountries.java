/*
 * Supplies country rows to a SectionalListView, built from the profile's country repository and
 * optionally with chosen countries pinned ahead of the rest. Lookups by code scan the item list
 * linearly; setSelectedCountry also records the code so getView can shade the matching row. List
 * rows come from ImageTextViewHolder with itemLayout, while drop-down rows use a separate layout
 * and get a new holder on each call.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.ImageTextViewHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterCountries extends SectionalListView.SectionalListAdapter<CountryItem> {

	private final Context context;
	private final LayoutInflater inflater;
	private boolean hasSelection;
	private String selectedCode;
	private final int itemLayout;
	private int dropDownLayout = R.layout.control_icontext_spinner;
	
	/**
	 * With addAllCountries false the list starts empty and topCountries is ignored.
	 */
	public AdapterCountries(Context context, ProfileContext environment, int itemLayout, boolean addAllCountries, String... topCountries) {
		super(environment);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
		List<CountryItem> list = new ArrayList<CountryItem>();
		
		if (addAllCountries) {
			// Items keep repository order, and pinCountriesToTop inserts at the first item ranked
			// 1000 or higher.
			List<CountryEntry> profileCountries = environment.getCountryRepository().getLanguageList();

			for(CountryEntry country : profileCountries)
				list.add(new CountryItem(environment, country));

			if (topCountries != null && topCountries.length > 0)
				pinCountriesToTop(list, topCountries);
		}
		setItems(list);
	}

    public AdapterCountries(Context context, ProfileContext environment, int itemLayout) {
        this(context, environment, itemLayout, true);
    }
	
	public AdapterCountries(Context context, ProfileContext environment, int itemLayout, boolean addAllCountries) {
		// Passing (null, null) makes topCountries a two-element array of nulls, not null, so
		// pinCountriesToTop runs, skips both empty codes and inserts nothing.
		this(context, environment, itemLayout, addAllCountries, null, null);
	}
	
	// Inserts the given countries before the first item ranked 1000 or higher, skipping ones already listed above it.
	private void pinCountriesToTop(List<CountryItem> list, String... topCountries) {
		// Starts with the codes of the items above the insertion point; a false result from add
		// then filters out those codes and repeats within topCountries.
		Set<String> inList = new HashSet<String>();
		ProfileContext environment = getEnvironment();
		for(int i = 0; i < list.size(); ++i) {
			CountryItem item = list.get(i);
			if (item.getRank() < 1000) {
				inList.add(item.getCode());
				continue;
			}
			List<CountryItem> customList = new ArrayList<CountryItem>();
			for(String codeName : topCountries) {
				if (TextUtils.isEmpty(codeName)) continue;
				CountryEntry country = environment.getCountryRepository().getLanguageItem(codeName);
				// Pinned copies are created with 0 as their extra argument.
				if (country != null && inList.add(country.getShortName()))
					customList.add(new CountryItem(environment, country, 0));				
			}
			// addAll at i pushes the first item ranked 1000 or higher and all later items down; if
			// every item ranks below 1000 the loop ends without inserting anything.
			if (customList.size() > 0)
				list.addAll(i, customList);
			break;
		}
	}
	
	/**
	 * Removes only the first item with this code from the list returned by getItems, and notifies
	 * even when no item matched.
	 */
	public void removeCountry(String code)
	{
		List<CountryItem> list = getItems();
		for(int i = 0; i < list.size(); ++i) {
			CountryItem item = list.get(i);
			if (item.getCode().compareTo(code) == 0) {
				list.remove(i);
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the index of the first match, or 0 when the code is empty or missing, so a return of
	 * 0 is only a real selection when hasSelection became true.
	 */
	public int setSelectedCountry(String code)
	{
		hasSelection = false;
		this.selectedCode = code;
		if (!TextUtils.isEmpty(this.selectedCode)) {
			List<CountryItem> list = getItems();
			for(int i = 0; i < list.size(); ++i) {
				CountryItem item = list.get(i);
				if (item.getCode().compareTo(code) == 0) {
					hasSelection = true;
					return i;
				}
			}
		}

		return 0;
	}
	
	/**
	 * Same scan as setSelectedCountry but changes no state and returns -1 when the code is empty
	 * or not found.
	 */
	public int getCountryPosition(String code)
	{
		if (!TextUtils.isEmpty(code)) {
			List<CountryItem> list = getItems();
			for(int i = 0; i < list.size(); ++i) {
				CountryItem item = list.get(i);
				if (item.getCode().compareTo(code) == 0) {
					return i;
				}
			}
		}

		return -1;
	}	
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	public View createCountryView(String code) {
		return createViewFor(getEnvironment(), code, inflater, itemLayout);
	}

	/**
	 * Static so a single country view can be built without an adapter; returns null when the
	 * repository has no entry for code.
	 */
	public static View createViewFor(ProfileContext environment, String code, LayoutInflater inflater, int itemLayout) {
		CountryEntry entry = environment.getCountryRepository().getLanguageItem(code);
		if (entry == null)
            return null;
		ImageTextViewHolder holder = ImageTextViewHolder.create(inflater, itemLayout, new CountryItem(environment, entry));
		return holder.getView();
	}

	@Override
	public View getView(int pos, View view, ViewGroup container) {
		CountryItem item = getItemAt(pos);
		ImageTextViewHolder holder;
		if (view == null)
		    holder = ImageTextViewHolder.create(inflater, itemLayout);
		else
		    holder = (ImageTextViewHolder) view.getTag();

		// Checking hasSelection keeps a code that failed the lookup in setSelectedCountry from
		// shading any row.
		if (hasSelection && item.getCode().equals(selectedCode))
		    holder.getView().setBackgroundResource(com.zenvitor.android.common.R.color.lrp_gray7_transparency);		
		else
		    holder.getView().setBackgroundResource(R.color.lrp_white);

		holder.setItem(item);

        return holder.getView();
	}

	@Override
	public View getDropDownView(int pos, View view, ViewGroup container)
	{
	    CountryItem item = getItemAt(pos);
	    // Drop-down rows are never recycled; each call inflates a new view.
	    ImageTextViewHolder holder = ImageTextViewHolder.create(inflater, dropDownLayout);
		holder.setItem(item);
        return holder.getView();
	}	
	
	/**
	 * Unlike getCountryPosition, accepts an empty code and skips items whose own code is empty;
	 * for an empty code nothing matches, so the result is -1.
	 */
	public int findCountryPosition(String countryCode) {
		if (countryCode != null) {
			List<CountryItem> countries = getItems();
			for(int i = 0; i < countries.size(); ++i) {
				CountryItem country = countries.get(i);
				if (TextUtils.isEmpty(country.getCode()))
					continue;
				if (country.getCode().compareTo(countryCode) == 0)
					return i;
			}
		}
		return -1;
	}
}
