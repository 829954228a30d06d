/*
 * Wraps a JSON object that holds an address string and a nested filter object. It exposes the
 * filter's categories, languages, geolocation and first location as filter values, labels, period
 * and item. The filter is parsed lazily into a cached MomentInfoEntry, which the setters edit in
 * place. toJObject writes that object back under its key before serializing, so copy, which
 * round-trips through a JSON string, keeps those edits.
 */
package com.zenvitor.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.MomentInfoEntry;
import com.zenvitor.android.module.moments.data.PlaceEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentsFilterEntry extends JsonEntry {
	private final static String KEY_ADDRESS = "address";
	private final static String KEY_FILTER = "fltr";
	private String address;
	private MomentInfoEntry filter;

	private MomentsFilterEntry(JSONObject json) {
		super(json);
	}

	/**
	 * Reads the key only while the cached value is null, so a missing key is looked up again on
	 * each call.
	 */
	public String getAddress() {
		if (address == null)
			address = getString(KEY_ADDRESS);
		return address;
	}

	/**
	 * An empty or null address removes the key instead of storing an empty string.
	 */
	public void setAddress(String address) {
		this.address = address;
		if (TextUtils.isEmpty(this.address))
			remove(KEY_ADDRESS);
		else
			put(KEY_ADDRESS, (Object) this.address);
	}

	/**
	 * Any parse failure is swallowed and an empty filter is used, so this never returns null.
	 */
	public MomentInfoEntry getFilter() {
		if (filter == null) {
			try {
				if (has(KEY_FILTER)) {
					JSONObject j = getJSONObject(KEY_FILTER);
					if (j != null)
						filter = new MomentInfoEntry(j);
				}
			} catch (Exception ex) {
			}
			if (filter == null)
				filter = new MomentInfoEntry();
		}
		return filter;
	}

	private void setFilter(MomentInfoEntry value) {
		filter = value;
		put(KEY_FILTER, (Object) filter);
	}

	public List<String> getFilterValues() {
		return getFilter().getCategories();
	}

	public void setFilterValues(List<String> values) {
		getFilter().setCategories(values);
	}

	public List<String> getFilterLabels() {
		return getFilter().getLanguages();
	}

	public LocationEntry getFilterPeriod() {
		return getFilter().getGeolocation();
	}

	/**
	 * Only the first location counts, and a null or empty list gives null.
	 */
	public PlaceEntry getFilterItem() {
		List<PlaceEntry> items = getFilter().getLocations();
		return items != null && !items.isEmpty() ? items.get(0) : null;
	}

	public void setFilterLabels(List<String> values) {
		getFilter().setLanguages(values);
	}

	public void setFilterPeriod(LocationEntry value) {
		getFilter().setGeolocation(value);
	}

	/**
	 * Replaces the whole location list with one element for a non-null item, or with an empty list
	 * for null.
	 */
	public void setFilterItem(PlaceEntry item) {
		MomentInfoEntry f = getFilter();
		List<PlaceEntry> items = new ArrayList<PlaceEntry>();
		if (item != null)
			items.add(item);
		f.setLocations(items);
	}

	/**
	 * Category and language lists compare in order, the period by latitude and longitude, and the
	 * item by place id; the address is not compared.
	 */
	public boolean equalsEntry(MomentsFilterEntry entry) {
		return listsEqual(getFilterValues(), entry.getFilterValues()) && listsEqual(getFilterLabels(), entry.getFilterLabels()) && periodsEqual(getFilterPeriod(), entry.getFilterPeriod()) && itemsEqual(getFilterItem(), entry.getFilterItem());
	}

	private boolean listsEqual(List<String> list1, List<String> list2) {
		if (list1.size() != list2.size())
			return false;
		for (int i = 0; i < list1.size(); i++) {
			if (!list1.get(i).equals(list2.get(i)))
				return false;
		}
		return true;
	}

	private boolean itemsEqual(PlaceEntry item1, PlaceEntry item2) {
		if (item1 != null && item2 != null) {
			return item1.getPlaceId().equals(item2.getPlaceId());
		}
		return item1 == null && item2 == null;
	}

	private boolean periodsEqual(LocationEntry period1, LocationEntry period2) {
		if (period1 != null && period2 != null) {
			return period1.getLatitude() == period2.getLatitude() && period1.getLongitude() == period2.getLongitude();
		}
		return period1 == null && period2 == null;
	}

	public MomentsFilterEntry copy() {
		MomentsFilterEntry entry;
		try {
			JSONObject jEntry = new JSONObject(toJObject().toString());
			entry = fromJson(jEntry);
		} catch (JSONException e) {
			e.printStackTrace();
			entry = createEmpty();
		}
		return entry;
	}

	public static MomentsFilterEntry createEmpty() {
		return fromJson(new JSONObject());
	}

	public static MomentsFilterEntry fromJson(JSONObject json) {
		return new MomentsFilterEntry(json);
	}

	/**
	 * True when any one of the four filter parts is set; the address alone does not count.
	 */
	public boolean hasContent() {
		return getFilterItem() != null || getFilterPeriod() != null || !getFilterValues().isEmpty() || !getFilterLabels().isEmpty();
	}

	@Override
	public JSONObject toJObject() {
		// Pushes the cached filter into the JSON first, because its setters change only the object
		// and not the stored JSON.
		setFilter(getFilter());
		return super.toJObject();
	}

}
