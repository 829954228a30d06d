/*
 * Holds one moments filter entry keyed by locale, with rating, type, sort, date and data values,
 * and converts it to and from JSON. Every field defaults to an empty string or zero. Two
 * comparators order entries either by rating and then sort, or by sort alone, and equality looks
 * only at the locale.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.servers.web.geo.LanguageEntry;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentFilter {
	public static final Comparator<MomentFilter> RATING_ORDER = new Comparator<MomentFilter>() {
		@Override
		public int compare(MomentFilter lhs, MomentFilter rhs) {
			return compareRating(lhs, rhs);
		}
		
		public int compareRating(MomentFilter lhs, MomentFilter rhs) {
			// Higher rating comes first, and equal ratings fall back to ascending sort: with
			// ratings 5 and 3, the result is 3 - 5 = -2, so the rating-5 entry sorts ahead.
			int ratingDiff = rhs.getRating() - lhs.getRating();
			return ratingDiff == 0 ? lhs.getSort() - rhs.getSort() : ratingDiff;
		}
	};
	public static final Comparator<MomentFilter> SORT_ORDER = new Comparator<MomentFilter>() {
		@Override
		public int compare(MomentFilter lhs, MomentFilter rhs) {
			return compareSort(lhs, rhs);
		}
		
		public int compareSort(MomentFilter lhs, MomentFilter rhs) {
			return lhs.getSort() - rhs.getSort();
		}
	};
	
	private String locale = "";
	private int rating = 0;
	private int type = 0;
	private int sort = 0;
	private String date = "";
	private String data = "";
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() rather than calling Object.clone, so it works even though the class does
		// not implement Cloneable.
		return copy();
	}
	
	/**
	 * Writes all six fields under the same keys fromJSON reads, so a round trip keeps every value.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jItem = new JSONObject();
		jItem.put("locale", locale);
		jItem.put("rating", rating);
		jItem.put("type", type);
		jItem.put("sort", sort);
		jItem.put("date", date);
		jItem.put("data", data);
		return jItem;
	}
	public String getLocale() {
		return locale;
	}
	/**
	 * The language's name in the current account's language, or the locale itself when no account
	 * is open or the language is not cached.
	 */
	public String getName() {
		ProfileContext account = SessionManager.getCurrentAccount();
		LanguageEntry entry = account != null ? account.getCacheHelper().getPrimaryItem(locale) : null;
		// account is non-null whenever entry is non-null, because entry is only looked up when an
		// account exists.
		return entry == null ? locale : AppLanguageHelper.getTranslationOrDefault(entry, account.getDispatcher().getLanguageCode());
	}
	public MomentFilter setLocale(String locale) {
		this.locale = locale;
		return this;
	}
	public int getRating() {
		return rating;
	}
	public MomentFilter setRating(int rating) {
		this.rating = rating;
		return this;
	}
	public MomentFilter setType(int type) {
		this.type = type;
		return this;
	}

	public static MomentFilter fromJSON(JSONObject jObj) {
		MomentFilter obj = new MomentFilter();
		// optString and optInt fill missing keys with the same defaults createEmpty sets, so
		// partial JSON still loads.
		obj.locale = jObj.optString("locale", "");
		obj.rating = jObj.optInt("rating", 0);
		obj.type = jObj.optInt("type", 0);
		obj.sort = jObj.optInt("sort", 0);
		obj.date = jObj.optString("date", "");
		obj.data = jObj.optString("data", "");
		return obj;
	}	
	
	public static MomentFilter createEmpty() {
		MomentFilter vm = new MomentFilter();
		vm.locale = "";
		vm.rating = 0;
		vm.type = 0;
		vm.sort = 0;
		vm.date = "";
		vm.data = "";
		return vm;
	}

	public MomentFilter copy() {
		MomentFilter vm = new MomentFilter();
		vm.locale = locale;
		vm.rating = rating;
		vm.type = type;
		vm.sort = sort;
		vm.date = date;
		vm.data = data;
		return vm;
	}

	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}	

	@Override
	public boolean equals(Object o) {
		// Two filters with the same locale are equal even when their rating, type, sort, date or
		// data differ.
		if (o instanceof MomentFilter)
			return locale.equals(((MomentFilter) o).locale);
		else
			return super.equals(o);
	}
}
