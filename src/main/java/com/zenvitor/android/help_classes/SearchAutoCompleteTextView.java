/*
 * Provides a place-search text field with a suggestion dropdown over countries, provinces, cities
 * and counties. Typed text is debounced, then matched against a locally cached place list into
 * three ranked groups: exact, prefix and word matches. When not in offline mode and fewer than 40
 * hits are found, a remote SearchArea request fetches more places, merges them into the cache and
 * refilters. An empty field lists the search history instead. Picking a row or pressing enter
 * stores the choice in the static selectedCounty, reports it through SearchCallback and adds it to
 * the history, which with the cache is shared by every instance, loaded from shared preferences at
 * class initialisation and written back by saveHistory.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {
		
	/**
	 * Supplied to bind: provideContext gives the context the adapter is built with,
	 * onCountySelected receives the selection after a row click or enter key, and onSearchCleared
	 * runs just before each debounced search.
	 */
	public interface SearchCallback
	{
		Context provideContext();
		void onCountySelected(CountryAndCityBean.County result);
		void onSearchCleared();
	}

    /**
     * Caches the four child views of one item_search row so getView can rebind a recycled row
     * without repeated findViewById calls.
     */
    public static class ViewHolder {

		ImageView historyIcon;
		ImageView locationIcon;
		TextView nameView;
		ImageView deleteIcon;
		
		public ViewHolder(View view) {
			historyIcon = (ImageView) view.findViewById(R.id.iv_search_history);
			locationIcon = (ImageView) view.findViewById(R.id.iv_search_location);
			nameView = (TextView) view.findViewById(R.id.tv_search_areaname);
			deleteIcon = (ImageView) view.findViewById(R.id.iv_search_dele);
		}

	}
    
	/**
	 * Presents the three static result groups as one flat list, and within each group entries run
	 * countries, provinces, cities, then counties. Every position lookup (text, value, history
	 * check, selection, removal) walks the groups the same way, so all of them must keep that
	 * order.
	 */
	public class SearchInputBoxAdapter extends ArrayAdapter
    { 
    	/**
    	 * Cap on collected local hits. It also decides whether refreshSuggestions asks the server
    	 * for more.
    	 */
    	final private int maxResults = 40;
    	
		@Override
		public Object getItem(int position) { 
			return getItemText(position); 
			}

    	public SearchInputBoxAdapter(Context context)
    	{
    		// Row layout and text view id for the base ArrayAdapter, whose own item list is only
    		// filled so its filter and remove calls have strings to work on.
    		super(context, R.layout.item_search, R.id.tv_search_areaname); 
    	} 

		/**
		 * Counts entries across all three groups rather than the base adapter's list, so the
		 * dropdown size follows searchResults directly.
		 */
		@Override
		public int getCount()
		{
			int count = 0;
			for (CountryAndCityBean bean : searchResults)
				count = countOf(bean) + count;
			return count;
		}

    	public void filterItems()
    	{
    		// Lowercased because the prefix tests in matchLevel compare against lowercased name
    		// slices.
    		String search = getText().toString().toLowerCase();
    		clear(); 
    		// Replaces the groups with three fresh beans: index 0 exact matches, 1 prefix matches
    		// or history, 2 word matches.
    		searchResults = Arrays.asList(new CountryAndCityBean(), new CountryAndCityBean(), new CountryAndCityBean());
    		// With no text the dropdown shows the sorted history in group 1 instead of search
    		// hits.
    		if ("".equals(search))
    			rebuildList();
    		else
    		{
    			for (CountryAndCityBean.County bean : cache.county)
    			{
    				// The cap is checked before each add, so collecting stops after 41 entries at
    				// most. Counties are scanned first, so with many county hits the later kinds
    				// may get no entries at all.
    				if (adapter.getCount() > maxResults)
    					break;
    				// A whole-name match in either language, ignoring case, goes to group 0 and
    				// skips the ranked test.
    				if (search.equalsIgnoreCase(bean.name_en) || search.equalsIgnoreCase(bean.name))
    					searchResults.get(0).county.add(bean);
    				else
	    			switch (matchLevel(search, bean, collator))
	    			{
	    			case 1: searchResults.get(1).county.add(bean); break;
	    			case 2: searchResults.get(2).county.add(bean); break;
	    			}
    			}
    			for (CountryAndCityBean.City bean : cache.cities)
    			{
    				if (adapter.getCount() > maxResults)
    					break;
    				if (search.equalsIgnoreCase(bean.name_en) || search.equalsIgnoreCase(bean.name))
    					searchResults.get(0).cities.add(bean);
    				else
	    			switch (matchLevel(search, bean, collator))
	    			{
	    			case 1: searchResults.get(1).cities.add(bean); break;
	    			case 2: searchResults.get(2).cities.add(bean); break;
	    			}
    			}
    			for (CountryAndCityBean.Province bean : cache.provinces)
    			{
    				if (adapter.getCount() > maxResults)
    					break;
    				if (search.equalsIgnoreCase(bean.name_en) || search.equalsIgnoreCase(bean.name))
    					searchResults.get(0).provinces.add(bean);
    				else
	    			switch (matchLevel(search, bean, collator))
	    			{
	    			case 1: searchResults.get(1).provinces.add(bean); break;
	    			case 2: searchResults.get(2).provinces.add(bean); break;
	    			}
    			}
    			for (CountryAndCityBean.Country bean : cache.countries)
    			{
    				if (adapter.getCount() > maxResults)
    					break;
    				if (search.equalsIgnoreCase(bean.name_en) || search.equalsIgnoreCase(bean.name))
    					searchResults.get(0).countries.add(bean);
    				else
	    			switch (matchLevel(search, bean, collator))
	    			{
	    			case 1: searchResults.get(1).countries.add(bean); break;
	    			case 2: searchResults.get(2).countries.add(bean); break;
	    			}
    			}
    		}
			// Copies every display string into the base adapter's list, in flat position order, so
			// its filter has matching items.
			for (int i = 0; i < getCount(); i++)
				super.add(getItemText(i));
			
			// Filtering with an empty string keeps every copied item while still driving the
			// dropdown's refresh through the filter.
			getFilter().filter("");
			notifyDataSetChanged();
    	}
    	
    	// Posts remote search results back to the main thread
    	Handler handler = new Handler();
    	
    	/**
    	 * Runs the local search first, and only for non-blank text with fewer than 40 local hits
    	 * does it send a remote request. The returned map is always null.
    	 */
    	public HashMap<String, String> refreshSuggestions() {
    		String mSearchKey = getText().toString().trim().toLowerCase();
    		filterItems();
    		if (!"".equals(mSearchKey) && getCount() < maxResults)
    			requestRemoteSearch(profile);
    		return null;			
    	}
    	
    	/**
    	 * Merges a server response into the cache: for entries equal under their bean's equals,
    	 * removeAll then addAll makes the new copy replace the old one. Each list is then rebuilt
    	 * and re-sorted so searches keep scanning in comparator order.
    	 */
    	private void mergeCache(CountryAndCityBean newCache)
    	{
    		HashSet<CountryAndCityBean.County> countySet = new HashSet<CountryAndCityBean.County>(cache.county);
    		countySet.removeAll(newCache.county);
    		countySet.addAll(newCache.county);

    		HashSet<CountryAndCityBean.City> citiesSet = new HashSet<CountryAndCityBean.City>(cache.cities);
    		citiesSet.removeAll(newCache.cities);
    		citiesSet.addAll(newCache.cities);

    		HashSet<CountryAndCityBean.Province> provincesSet = new HashSet<CountryAndCityBean.Province>(cache.provinces);
    		provincesSet.removeAll(newCache.provinces);
    		provincesSet.addAll(newCache.provinces);

    		HashSet<CountryAndCityBean.Country> countriesSet = new HashSet<CountryAndCityBean.Country>(cache.countries);
    		countriesSet.removeAll(newCache.countries);
    		countriesSet.addAll(newCache.countries);
    				
    		cache.county = new ArrayList<CountryAndCityBean.County>(countySet);
    		Collections.sort(cache.county, new CountyComparator());
    		cache.cities = new ArrayList<CountryAndCityBean.City>(citiesSet);
    		Collections.sort(cache.cities, new CityComparator());
    		cache.provinces = new ArrayList<CountryAndCityBean.Province>(provincesSet);
    		Collections.sort(cache.provinces, new ProvinceComparator());
    		cache.countries = new ArrayList<CountryAndCityBean.Country>(countriesSet);
    		Collections.sort(cache.countries, new CountryComparator());
    		
    	}
    	
    	// 1: a name starts with the word, 2: a word of a name starts with it, 0: no match
    	private int matchLevel(String word, CountryAndCityBean.Country item, Collator collator)
    	{
    		// Starts at 1 and only drops to the word test when neither name starts with the word.
    		int res = 1;
    		// Length guards keep substring in range. The collator's primary strength ignores case
    		// and accent differences, so for example "par" matches "Paris" and returns 1.
    		if (word.length() > item.name.length() || collator.compare(item.name.toLowerCase().substring(0, word.length()), word) != 0)
    			if (word.length() > item.name_en.length() || collator.compare(item.name_en.toLowerCase().substring(0, word.length()), word) != 0)
		    	{
		    		// Splits names on spaces, hyphens and commas. For name_en "Rio de Janeiro" the
		    		// word "jan" matches the piece "Janeiro" and gives 2.
		    		String[] wordsOfCountry = item.name.split("[ ,\\-,\\,]");
		    		String[] wordsOfCountryEn = item.name_en.split("[ ,\\-,\\,]");
		    		// The word-level test uses the trimmed word, while the prefix test above uses
		    		// it untrimmed.
		    		String tempWord = word.trim();
		    		res = 0;
		    		for (String s : wordsOfCountry)
		    		{
		    			String trimmedWord = s.trim();
		    			if (tempWord.length() <= trimmedWord.length() && 
		    				collator.compare(trimmedWord.toLowerCase().substring(0, tempWord.length()), tempWord) == 0)
			    		{
		    				res = 2;
			    			break;
			    		}
		    		}
		    		if (res != 2)
			    		for (String s : wordsOfCountryEn)
			    		{
			    			String trimmedWord = s.trim();
			    			if (tempWord.length() <= trimmedWord.length() && 
			    				collator.compare(trimmedWord.toLowerCase().substring(0, tempWord.length()), tempWord) == 0)
				    		{
			    				res = 2;
				    			break;
				    		}
			    		}
		    	}
    		return res;
    	}
    	
    	private void requestRemoteSearch(ProfileContext profile)
    	{
    		// In offline mode no request is sent and only cached places are searched.
    		if(!ProgramHelper.getProgramController().isOfflineMode())
    		{
    	        String method = "SearchArea";
    	    	String signature = DisplayFormatter.buildSignature(profile, method);
    			// Signed request with the raw field text as keywords and page 1 only. The tag
    			// makes the adapter the request's tag.
    			UploadRequest req = HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
    					.addParam("signature", signature)
    					.addParam("action", method)
    					.addParam("AuthToken", DisplayFormatter.getAccountName(profile))
    					.addParam("UserId", DisplayFormatter.getUserId(profile))
    					.addParam("pageNum", String.valueOf(1))
    					.addParam("keywords", getText().toString())
    					.addParam("LocalLanguage", AppLanguageHelper.getUserLanguage(profile))
    					.setRequestMode(RequestMode.DEFAULT)
    					.cacheKey("framentHostsData");
    			req.execute(new JsonCallback<CountryAndCityBean>(CountryAndCityBean.class){
    					@Override
    					public void onSuccess(boolean isFromCache, CountryAndCityBean data, Request request, Response response) {
    						// Unsuccessful responses and null bodies are ignored and leave the
    						// cache unchanged.
    						if(response.isSuccessful() && null != data)
        		    		{
    							final CountryAndCityBean result = data;
        		    			// Cache merging and refiltering touch the shared static lists and
        		    			// the adapter, so they are posted to the adapter's handler instead
        		    			// of running in the callback.
        		    			SearchInputBoxAdapter.this.handler.post(new Runnable(){

    								@Override
    								public void run() {
    									mergeCache(result);
    									// If the field still shows currentText, the text set by a
    									// selection, the list is not rebuilt, so a late response
    									// does not repopulate suggestions after a pick.
    									if (!currentText.equals(getText().toString()))
    							    		filterItems();
    								}
        		    			});	
        		    		}
    					}
    				});
    		}
    	}

    	/**
    	 * Fills group 1 with the whole history and returns how many entries that is. Groups 0 and
    	 * 2 stay empty.
    	 */
    	public int rebuildList()
    	{
			searchResults = Arrays.asList(new CountryAndCityBean(), new CountryAndCityBean(), new CountryAndCityBean());
    		clear();
	        	// Sorting happens in place, so the stored history lists themselves stay ordered.
	        	Collections.sort(history.county, new CountyComparator());
	        	Collections.sort(history.cities, new CityComparator());
	        	Collections.sort(history.provinces, new ProvinceComparator());
	        	Collections.sort(history.countries, new CountryComparator());
				searchResults.get(1).county.addAll(history.county);
				searchResults.get(1).cities.addAll(history.cities);
				searchResults.get(1).provinces.addAll(history.provinces);
				searchResults.get(1).countries.addAll(history.countries);
			return countOf(searchResults.get(1)) ;
    	}

		/**
		 * Total entries of all four kinds in one bean. A null bean counts as 0.
		 */
		int countOf(CountryAndCityBean bean)
		{
			if (bean != null)
				return bean.county.size() + bean.cities.size() + bean.provinces.size() + bean.countries.size();
			return 0;
		}
        
    	/**
    	 * Turns a flat position into a group and an offset by running sums. With group sizes 2, 3
    	 * and 1, position 4 passes group 0 (sum 2), falls in group 1 (sum 5), and becomes offset 2
    	 * there.
    	 */
    	public String getItemText(int position)
    	{
    		int toCompare = 0;
			for (CountryAndCityBean bean : searchResults)
			{
				int termValue = toCompare + countOf(bean);
				if (position < termValue)
					return getItemTextFor(position - toCompare, bean);
				else
					toCompare = termValue;
			}
    		// Positions past the last group give an empty string instead of an exception.
    		return "";
    	}

		/**
		 * The offset is matched against the in-group order countries, provinces, cities, counties,
		 * subtracting the earlier sizes to index the right list.
		 */
		public String getItemTextFor(int position, CountryAndCityBean bean)
		{
			String text;
			if (position < bean.countries.size())
			{
				CountryAndCityBean.Country newBean = bean.countries.get(position);
				// The English name comes first. The local name is appended after "/ " only when
				// both are non-blank and differ, so "Germany" with "Deutschland" shows "Germany/
				// Deutschland". A blank English name shows just the local name, and equal names
				// show one copy.
				text = newBean.name_en 
				+ (("".equals(newBean.name_en.trim())) 
						? newBean.name : ("".equals(newBean.name.trim())) 
						? newBean.name : (!"".equals(newBean.name.trim()) && !newBean.name.equals(newBean.name_en)) 
						? ("".equals(newBean.name_en) && "".equals(newBean.name)) ? "" : "/ " + newBean.name : "");
			}
			else if (position < (bean.countries.size() + bean.provinces.size()))
			{
				CountryAndCityBean.Province newBean = bean.provinces.get(position - bean.countries.size());
				// Builds an English and a local "name, country" string. Both are shown joined by
				// "/ " unless they are equal or the local one is empty, for example "Bavaria,
				// Germany/ Bayern, Deutschland".
				String text1 = newBean.name_en + ("".equals(newBean.name_en.trim()) ? "" : ", ") + newBean.country_en;
				String text2 = newBean.name + ("".equals(newBean.name.trim()) ? "" : ", ") + newBean.country;
				text = text1.equals(text2) || "".equals(text2) ? text1 : text1 + "/ " + text2;
			}
			else if (position < (bean.countries.size() + bean.cities.size() + bean.provinces.size()))
			{
				CountryAndCityBean.City newBean = bean.cities.get(position - bean.countries.size() - bean.provinces.size());
				// Same scheme with the province between the name and the country. The comma after
				// a part is left out when that part is blank.
				String text1 = newBean.name_en + ("".equals(newBean.name_en.trim()) ? "" : ", ") + newBean.province_en 
								+ ("".equals(newBean.province_en.trim()) ? "" : ", ") + newBean.country_en;
				String text2 = newBean.name + ("".equals(newBean.name.trim()) ? "" : ", ") + newBean.province
								+ ("".equals(newBean.province.trim()) ? "" : ", ") + newBean.country;
				text = text1.equals(text2) || "".equals(text2) ? text1 : text1 + "/ " + text2;
			}
			else
			{
				// Counties add the city as a fourth level, so the display reads county, city,
				// province, country in each language.
				CountryAndCityBean.County newBean = bean.county.get(position - bean.provinces.size() - bean.cities.size() - bean.countries.size());
				String text1 = newBean.name_en + ("".equals(newBean.name_en.trim()) ? "" : ", ") + newBean.city_en
						+ ("".equals(newBean.city_en.trim()) ? "" : ", ") + newBean.province_en
						+ ("".equals(newBean.province_en.trim()) ? "" : ", ") + newBean.country_en;
				String text2 = newBean.name + ("".equals(newBean.name.trim()) ? "" : ", ") + newBean.city
						+ ("".equals(newBean.city.trim()) ? "" : ", ") + newBean.province
						+ ("".equals(newBean.province.trim()) ? "" : ", ") + newBean.country;
				text = text1.equals(text2) || "".equals(text2) ? text1 : text1 + "/ " + text2;
			}
			return text;
		}

		/**
		 * The id is the flat position, so it changes whenever the groups are rebuilt.
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Same position walk as getItemText, but yields the text placed into the field when the
		 * row is chosen.
		 */
		public String getItemValue(int position)
		{
    		int toCompare = 0;
			for (CountryAndCityBean bean : searchResults)
			{
				int termValue = toCompare + countOf(bean);
				if (position < termValue)
					return getItemValueFor(position - toCompare, bean);
				else
					toCompare = termValue;
			}
    		return "";
		}

		public String getItemValueFor(int position, CountryAndCityBean bean)
		{
			String text;
			if (position < bean.countries.size())
			{
				CountryAndCityBean.Country newBean = bean.countries.get(position);
				String text1, text2;
				text1 = newBean.name_en;
				text2 = newBean.name;
				// Differs from the display text only for countries: with an empty code only the
				// English name is used. Otherwise the names are joined by "/ " when both are
				// non-empty and differ, so code "DE" with an empty English name gives just the
				// local name.
				text = "".equals(newBean.code) ? newBean.name_en : text1.equals(text2) ? text1 : text1 + (("".equals(text1) || "".equals(text2)) ? "" : "/ ") + text2;
			}
			else if (position < (bean.countries.size() + bean.provinces.size()))
			{
				CountryAndCityBean.Province newBean = bean.provinces.get(position - bean.countries.size());
				String text1 = newBean.name_en + ("".equals(newBean.name_en.trim()) ? "" : ", ") + newBean.country_en;
				String text2 = newBean.name + ("".equals(newBean.name.trim()) ? "" : ", ") + newBean.country;
				text = text1.equals(text2) || "".equals(text2) ? text1 : text1 + "/ " + text2;
			}
			else if (position < (bean.countries.size() + bean.cities.size() + bean.provinces.size()))
			{
				CountryAndCityBean.City newBean = bean.cities.get(position - bean.countries.size() - bean.provinces.size());
				String text1 = newBean.name_en + ("".equals(newBean.name_en.trim()) ? "" : ", ") + newBean.province_en 
								+ ("".equals(newBean.province_en.trim()) ? "" : ", ") + newBean.country_en;
				String text2 = newBean.name + ("".equals(newBean.name.trim()) ? "" : ", ") + newBean.province
								+ ("".equals(newBean.province.trim()) ? "" : ", ") + newBean.country;
				text = text1.equals(text2) || "".equals(text2) ? text1 : text1 + "/ " + text2;
			}
			else
			{
				CountryAndCityBean.County newBean = bean.county.get(position - bean.countries.size() - bean.provinces.size() - bean.cities.size());
				String text1 = newBean.name_en + ("".equals(newBean.name_en.trim()) ? "" : ", ") + newBean.city_en
						+ ("".equals(newBean.city_en.trim()) ? "" : ", ") + newBean.province_en
						+ ("".equals(newBean.province_en.trim()) ? "" : ", ") + newBean.country_en;
				String text2 = newBean.name + ("".equals(newBean.name.trim()) ? "" : ", ") + newBean.city
						+ ("".equals(newBean.city.trim()) ? "" : ", ") + newBean.province
						+ ("".equals(newBean.province.trim()) ? "" : ", ") + newBean.country;
				text = text1.equals(text2) || "".equals(text2) ? text1 : text1 + "/ " + text2;
			}
			return text;
		}

		/**
		 * Listeners are set again on every bind, so a recycled row always acts on its current
		 * position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = View.inflate(ProgramHelper.getContext(), R.layout.item_search, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			holder.nameView.setText(getItemText(position));
			// The same handler serves the row and its text view, so a tap on either selects the
			// entry.
			View.OnClickListener selectListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String value = getItemValue(position);
					// currentText is assigned before setText so the text watcher sees no change
					// and schedules no search for the chosen text.
					currentText = value;
					setText(value);
					// The selection must be read while searchResults still holds the rows; the
					// next line discards them.
					setItem(position);
					searchResults = Arrays.asList(new CountryAndCityBean(), new CountryAndCityBean(), new CountryAndCityBean());
					SearchInputBoxAdapter.this.clear();
					SearchInputBoxAdapter.this.getFilter().filter("");
					SearchInputBoxAdapter.this.notifyDataSetChanged();
					// The callback gets the new selection before it is recorded in the history.
					callback.onCountySelected(selectedCounty);
					addToHistory();
				}
			};
			holder.nameView.setOnClickListener(selectListener);
			convertView.setOnClickListener(selectListener);
			// The delete icon acts only for history entries. It removes the entry from the history
			// and the matching string from the base list, then refilters.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (findHistoryIndex(position) >= 0)
					{
						removeHistoryAt(position);
						SearchInputBoxAdapter.this.remove(getItemText(position));
						SearchInputBoxAdapter.this.getFilter().filter("");
						adapter.notifyDataSetChanged();
					}
				}
			});
			// History entries show the history and delete icons. Other entries show only the
			// location icon.
			if (findHistoryIndex(position) < 0)
			{
				holder.historyIcon.setVisibility(View.GONE);
				holder.locationIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setVisibility(View.GONE);
			}
			else
			{
				holder.historyIcon.setVisibility(View.VISIBLE);
				holder.locationIcon.setVisibility(View.GONE);
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Returns 0 when the entry at this flat position is in the history, otherwise -1. It never
		 * returns a real list index.
		 */
		public int findHistoryIndex(int position)
		{
    		int toCompare = 0;
			for (CountryAndCityBean bean : searchResults)
			{
				int termValue = toCompare + countOf(bean);
				if (position < termValue)
					return findInHistory(position - toCompare, bean);
				else
					toCompare = termValue;
			}
    		return -1;
		}

		/**
		 * Looks the entry up only in the history list of its own kind, using the bean's equals.
		 */
		public int findInHistory(int position, CountryAndCityBean bean)
		{
			if (position < bean.countries.size())
			{
				CountryAndCityBean.Country newBean = bean.countries.get(position);
				for (CountryAndCityBean.Country i : history.countries)
					if (newBean.equals(i))
						return 0;
			}
			else if (position < (bean.countries.size() + bean.provinces.size()))
			{
				CountryAndCityBean.Province newBean = bean.provinces.get(position - bean.countries.size());
				for (CountryAndCityBean.Province i : history.provinces)
					if (newBean.equals(i))
						return 0;
			}
			else if (position < (bean.countries.size() + bean.cities.size() + bean.provinces.size()))
			{
				CountryAndCityBean.City newBean = bean.cities.get(position - bean.countries.size() - bean.provinces.size());
				for (CountryAndCityBean.City i : history.cities)
					if (newBean.equals(i))
						return 0;
			}
			else
			{
				CountryAndCityBean.County newBean = bean.county.get(position - bean.countries.size() - bean.provinces.size() - bean.cities.size());
				for (CountryAndCityBean.County i : history.county)
					if (newBean.equals(i))
						return 0;
			}
			return -1;			
		}
		/**
		 * Decides the kind of the current selection from which English fields are empty: no
		 * name_en, city_en or province_en means a country, a province_en alone means a province, a
		 * city_en means a city, and a name_en means a county. Returns 0 if an equal entry is in
		 * that history list, otherwise -1.
		 */
		public int isInHistory()
		{
			int index = -1;
			if ("".equals(selectedCounty.name_en))
			{
				if ("".equals(selectedCounty.city_en))
				{
					if ("".equals(selectedCounty.province_en))
					{
						CountryAndCityBean.Country newItem = new CountryAndCityBean.Country(selectedCounty);
						for (CountryAndCityBean.Country bean : history.countries)
						{
							if (newItem.equals(bean))
							{
								index = 0;
								break;
							}
						}
					}
					else
					{
						CountryAndCityBean.Province newItem = new CountryAndCityBean.Province(selectedCounty);
						for (CountryAndCityBean.Province bean : history.provinces)
						{
							if (newItem.equals(bean))
							{
								index = 0;
								break;
							}
						}
					}
				}
				else
				{
					CountryAndCityBean.City newItem = new CountryAndCityBean.City(selectedCounty);
					for (CountryAndCityBean.City bean : history.cities)
					{
						if (newItem.equals(bean))
						{
							index = 0;
							break;
						}
					}
				}
			}
			else
			{
				for (CountryAndCityBean.County bean : history.county)
				{
					if (selectedCounty.equals(bean))
					{
						index = 0;
						break;
					}
				}
			}
			return index;
		 
		}
    }
    /**
     * Created in bind; the listeners and most methods below use it and assume it exists.
     */
    SearchInputBoxAdapter adapter;
    SearchCallback callback;
    private ProfileContext profile;
    
	/**
	 * The selection, history, cache and result groups are static, so every instance of this view
	 * reads and changes the same data.
	 */
	private static CountryAndCityBean.County selectedCounty = new CountryAndCityBean.County();
	private static CountryAndCityBean history = new CountryAndCityBean();
	private static CountryAndCityBean cache = new CountryAndCityBean();
	// Result groups: exact matches, prefix matches (or history), word matches
	private static List<CountryAndCityBean> searchResults = Arrays.asList(new CountryAndCityBean(), new CountryAndCityBean(), new CountryAndCityBean());
	
	/**
	 * English collator for the prefix tests. Its strength is set in each constructor.
	 */
	private static Collator collator = Collator.getInstance(Locale.ENGLISH);
	
	/**
	 * History and cache are loaded when the class is first used, which needs the current account
	 * and program controller to be available then.
	 */
	static
	{
		loadHistory();
	}

	/**
	 * The text last put in the field by a selection or a setter. The watcher and the remote
	 * callback treat a field equal to it as not being a new search.
	 */
	String currentText = "";
	
	
    /**
     * Only this constructor seeds the cache from the account's country list.
     */
    public SearchAutoCompleteTextView(Context context) {
        super(context);
        // Primary strength makes matching ignore case and accent differences. The collator is
        // shared, so each new view sets it again.
        collator.setStrength(Collator.PRIMARY);
        // Seeds the shared cache with the account's country list, local names only. Countries
        // already in the cache are skipped.
        List<CountryEntry> countries = SessionManager.getCurrentAccount().getCacheHelper().getLanguageList();
        for (CountryEntry c : countries) {
			if (hasCountry(c.getShortName(), c.getName()))
				continue;
			CountryAndCityBean.Country bean = new CountryAndCityBean.Country();
			bean.code = c.getShortName();
			bean.name = c.getName();
			bean.name_en = "";
			cache.countries.add(bean);
		}
    }

    /**
     * Inflation from layout takes this path and does not seed the cache.
     */
    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Matches on both code and local name. TextUtils.equals treats two nulls as equal.
     */
    private static boolean hasCountry(String code, String name) {
        for (CountryAndCityBean.Country b : cache.countries)
            if (TextUtils.equals(b.code, code) && TextUtils.equals(b.name, name))
                return true;
        return false;
    }
    
    /**
     * Must run before the field is used: it stores the profile for remote requests, builds the
     * adapter from the callback's context, and installs the key, click and text listeners.
     */
    public void bind(final SearchCallback callbackHandler, ProfileContext profile)
    {
    	this.profile = profile;
    	callback = callbackHandler;
    	adapter = new SearchInputBoxAdapter(callbackHandler.provideContext());
    	setAdapter(adapter);
    	adapter.setNotifyOnChange(true);
    	// With a threshold of 1 and enoughToFilter always true, the dropdown may show at any text
    	// length, including none.
    	setThreshold(1);
    	
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		// Multiplying before dividing keeps integer math from yielding 0. On a 1920 by 1080 screen
		// the dropdown is 768 pixels high and 864 wide.
		int ddh = screenHeight * 4 / 10;
		int ddw = (int) (dm.widthPixels * 0.8f);
		this.setDropDownHeight(ddh);
		this.setDropDownWidth(ddw);
    	
    	setOnKeyListener(new OnKeyListener() {         
    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	        // If the event is a key-up event on the "enter" button
    	        if ((event.getAction() == KeyEvent.ACTION_UP) &&
    	            (keyCode == KeyEvent.KEYCODE_ENTER)) {
    	          dismissDropDown();
    	          // Zeroing the counter makes any queued debounce runnable do nothing, and the
    	          // selection is taken from the raw text instead of waiting for suggestions.
    	          if (pendingQueries > 0)
    	          {
    	              pendingQueries = 0;
    	              setItem();
    	          }
    	          // Enter always commits whatever selection is current, even when no row was
    	          // chosen.
    	          callback.onCountySelected(selectedCounty);
    	          addToHistory();
    	          return true;
    	        }
    	        return false;
    	    }
    	});
    	// Tapping an empty field lists the history.
    	setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(getText().toString()))
					adapter.filterItems();
			}});
    	addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the last change within 200 ms starts a search
				if (!currentText.equals(getText().toString()))
				{
					// Each change adds one pending query and queues its own delayed check. Typing
					// "a" then "b" 100 ms apart counts 2; the first check lowers it to 1 and the
					// second, seeing 1, runs the search.
					pendingQueries++;
					handler.postDelayed(new Runnable() {
						public void run() {
							if (pendingQueries > 1)
							{
								pendingQueries--;
							}
							else if (pendingQueries == 1)
							{
								pendingQueries = 0;
								// Before searching, the callback is told the old selection is gone
								// and the selection becomes the raw typed text.
								callbackHandler.onSearchCleared();
								setItem();
								adapter.refreshSuggestions();
							}
						}
					}, 200);
				}
				// Blank text closes the dropdown at once, without waiting for the debounce.
				if (TextUtils.isEmpty(getText().toString().trim()))
					dismissDropDown();
			}});
    }
    
	/**
	 * Number of queued debounce checks not yet consumed. Only the check that finds it at 1
	 * searches.
	 */
	private int pendingQueries = 0;
	private Handler handler = new Handler();

    /**
     * Always allows filtering, so suggestions can show for empty text too.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Stores both history and cache: the eight lists go into a Bundle, which is marshalled through
     * a Parcel and saved as Base64 text.
     */
    public void saveHistory()
    {
		Parcel hisParcel = Parcel.obtain();
		Bundle bundle = new Bundle();
		if (history != null){
			bundle.putParcelableArrayList("search_his_counties", history.county);
			bundle.putParcelableArrayList("search_his_cities", history.cities);
			bundle.putParcelableArrayList("search_his_provinces", history.provinces);
			bundle.putParcelableArrayList("search_his_countries", history.countries);
		}
		if (cache != null){
			bundle.putParcelableArrayList("search_cache_counties", cache.county);
			bundle.putParcelableArrayList("search_cache_cities", cache.cities);
			bundle.putParcelableArrayList("search_cache_provinces", cache.provinces);
			bundle.putParcelableArrayList("search_cache_countries", cache.countries);
		}
		hisParcel.writeBundle(bundle);
		String enBundle = Base64.encodeToString(hisParcel.marshall(), Base64.DEFAULT);
		hisParcel.recycle();
		// The key includes the current account's details, so each account keeps its own history.
		// commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("search_his_" + SessionManager.getCurrentAccount().getDetails(), enBundle).commit();
    }
    
    /**
     * Rebuilds history and cache from the saved string. Any failure while decoding is swallowed,
     * and a missing bundle leaves both empty.
     */
    public static void loadHistory()
    {
    	Bundle tempBundle = null; 
    	try
    	{
    		String enBundle =  PreferenceManager.getDefaultSharedPreferences(ProgramHelper.getProgramController()).getString("search_his_" + SessionManager.getCurrentAccount().getDetails(), "");
        	byte[] buf = Base64.decode(enBundle, Base64.DEFAULT);
    		Parcel hisParcel = Parcel.obtain();
    		hisParcel.unmarshall(buf, 0, buf.length);
    		hisParcel.setDataPosition(0);
    		tempBundle = hisParcel.readBundle(ProgramHelper.getProgramController().getClass().getClassLoader());
    		hisParcel.recycle();
    	}
    	catch(Throwable err)
    	{
    	}
    	finally
    	{
			if (tempBundle == null)
			{
				history = new CountryAndCityBean();
				cache = new CountryAndCityBean();
			}
			else
			{
	    		try
	    		{
	    			// Each list is nulled before reading, so a failed read leaves null and is then
	    			// replaced by an empty list instead of keeping stale data. Each list is
	    			// recovered on its own.
	    			history.county = null;
	    			history.county = tempBundle.getParcelableArrayList("search_his_counties");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
	    		if (history.county == null)
	    			history.county = new ArrayList<CountryAndCityBean.County>();
	    		
	    		try
	    		{
		    		history.cities = null;
		    		history.cities = tempBundle.getParcelableArrayList("search_his_cities");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
	    		if (history.cities == null)
		        	history.cities = new ArrayList<CountryAndCityBean.City>();

	    		try
	    		{
		    		history.provinces = null;
		    		history.provinces = tempBundle.getParcelableArrayList("search_his_provinces");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
	    		if (history.provinces == null)
		        	history.provinces = new ArrayList<CountryAndCityBean.Province>();
	    		
	    		try
	    		{
		    		history.countries = null;
		    		history.countries = tempBundle.getParcelableArrayList("search_his_countries");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
	    		if (history.countries == null)
		        	history.countries = new ArrayList<CountryAndCityBean.Country>();
	    		
	    		try
	    		{
		    		cache.county = null;
		    		cache.county = tempBundle.getParcelableArrayList("search_cache_counties");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
				if (cache.county == null)
					cache.county = new ArrayList<CountryAndCityBean.County>();

	    		
	    		try
	    		{
		    		cache.cities = null;
		    		cache.cities = tempBundle.getParcelableArrayList("search_cache_cities");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
	    		if (cache.cities == null)
		        	cache.cities = new ArrayList<CountryAndCityBean.City>();

	    		try
	    		{
		    		cache.provinces = null;
		    		cache.provinces = tempBundle.getParcelableArrayList("search_cache_provinces");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
	    		if (cache.provinces == null)
		        	cache.provinces = new ArrayList<CountryAndCityBean.Province>();
	    		
	    		try
	    		{
		    		cache.countries = null;
		    		cache.countries = tempBundle.getParcelableArrayList("search_cache_countries");
	    		}
	    		catch(Throwable err)
	    		{
	    			
	    		}
	    		if (cache.countries == null)
		        	cache.countries = new ArrayList<CountryAndCityBean.Country>();
	    		
			}
    	}
    }
    
	/**
	 * Returns the shared selection object itself, not a copy.
	 */
	public CountryAndCityBean.County getCounty() {
		return selectedCounty;
	}
		
	/**
	 * Sets the selection and fills the field with its text. currentText is set before setText so
	 * no search starts.
	 */
	public void setCounty(CountryAndCityBean.County newCounty)
	{
		selectedCounty = newCounty;
		
		
		// Without an English country, the English name, city and province are joined, and the
		// local country is added in parentheses. City "Munich", province "Bavaria" and country
		// "Germany" give "Munich, Bavaria (Germany)".
		if ("".equals(newCounty.country_en))
		{
			String tempText = selectedCounty.name_en + (("".equals(selectedCounty.name_en.trim()) || "".equals(selectedCounty.city_en.trim())) ? "" : ", ") + selectedCounty.city_en
			+ (("".equals(selectedCounty.city_en.trim()) || "".equals(selectedCounty.province_en.trim())) ? "" : ", ") + selectedCounty.province_en;
			if ("".equals(newCounty.country))
				currentText = tempText;
			else
			if ("".equals(tempText.trim()) || ",".equals(tempText.trim()))
				currentText = newCounty.country;
			else
				currentText = tempText + " " + "(" + newCounty.country + ")";
			setText(currentText);
		}
		else
		{
			// Builds the same two-language text as the suggestion rows. A null field makes this
			// throw and reach the fallback.
			try
			{
				String text1 = selectedCounty.name_en + ("".equals(selectedCounty.name_en.trim()) ? "" : ", ") + selectedCounty.city_en
						+ ("".equals(selectedCounty.city_en.trim()) ? "" : ", ") + selectedCounty.province_en
						+ ("".equals(selectedCounty.province_en.trim()) ? "" : ", ") + selectedCounty.country_en;
				String text2 = selectedCounty.name + ("".equals(selectedCounty.name.trim()) ? "" : ", ") + selectedCounty.city
						+ ("".equals(selectedCounty.city.trim()) ? "" : ", ") + selectedCounty.province
						+ ("".equals(selectedCounty.province.trim()) ? "" : ", ") + selectedCounty.country;
				currentText = ("".equals(text2.trim())) ? text1 : text1.equals(text2) ? text1 : text1 + "/ " + text2;
				setText(currentText);
			}
			catch ( Throwable err)
			{
				// The fallback needs non-null code and city. setCountryAndCity rebuilds the same
				// text and, if that fails again, ends in setCountryAndCityItem.
				if(newCounty.code == null){
					newCounty.code = "";
				}
				if(newCounty.city_en == null){
					newCounty.city_en = "";
				}
				setCountryAndCity(newCounty.code, newCounty.city_en);
			}
		}
		// Puts the cursor at the end of the new text.
		setSelection(currentText.length());
	}
	
	/**
	 * Makes a new selection from a country code and a city name, with nulls treated as empty. With
	 * no code, the city is stored as free text in country_en. Otherwise the city goes into
	 * province_en, so getCity still returns it.
	 */
	public void setCountryAndCityItem(String country, String city)
	{
		if(country == null ) {
			country = "";
		}
		if (city == null) {
			city = "";
		}
		selectedCounty = new CountryAndCityBean.County();
		if ("".equals(country))
		{
			selectedCounty.country_en = city; 
		}
		else
		{
			selectedCounty.code = country;
			try {
				// The local country name comes from the account's language list. If the lookup
				// fails, the code itself is used.
				selectedCounty.country = SessionManager.getCurrentAccount().getCacheHelper().getLanguageItem(country).getName();
			} catch ( Throwable err) {
				selectedCounty.country = country;
			} 
			selectedCounty.province_en = city; 
		}
		// The shown text is the city alone without a code, the country name without a city, or
		// else "city (country)".
		if (!"".equals(country))
			city = "".equals(city) ? selectedCounty.country : city + " " + "(" + selectedCounty.country + ")";
		currentText = city;
		setText(currentText);
	}
	
	/**
	 * Shows the current selection's text. The arguments are only used when building that text
	 * throws.
	 */
	public void setCountryAndCity(String countryCode, String cityName)
	{
		if(countryCode == null ) {
			countryCode = "";
		}
		if (cityName == null) {
			cityName = "";
		}
		String text1, text2, tempText;
		try
		{
			text1 = selectedCounty.name_en + ("".equals(selectedCounty.name_en.trim()) ? "" : ", ") + selectedCounty.city_en
					+ ("".equals(selectedCounty.city_en.trim()) ? "" : ", ") + selectedCounty.province_en
					+ ("".equals(selectedCounty.province_en.trim()) ? "" : ", ") + selectedCounty.country_en;
			text2 = selectedCounty.name + ("".equals(selectedCounty.name.trim()) ? "" : ", ") + selectedCounty.city
					+ ("".equals(selectedCounty.city.trim()) ? "" : ", ") + selectedCounty.province
					+ ("".equals(selectedCounty.province.trim()) ? "" : ", ") + selectedCounty.country;
			tempText = ("".equals(text2.trim())) ? text1 : text1.equals(text2) ? text1 : text1 + "/ " + text2;
			currentText = tempText;
			setText(currentText);
		}
		catch ( Throwable err)
		{
			setCountryAndCityItem(countryCode, cityName);
		}
		
	}
	
	
	/**
	 * The selection's country code, which is empty for free-text entries.
	 */
	public String getCountry()
	{
		return selectedCounty.code;
	}

	/**
	 * Returns the free text when there is no code. Otherwise it returns the most specific
	 * non-blank English name: county, then city, then province, or empty.
	 */
	public String getCity()
	{
		return "".equals(selectedCounty.code) ? selectedCounty.country_en 
				: ("".equals(selectedCounty.name_en.trim())) ? 
						("".equals(selectedCounty.city_en.trim()) ? 
							("".equals(selectedCounty.province_en.trim()) ? "" : selectedCounty.province_en) 
						: selectedCounty.city_en) 
				: selectedCounty.name_en;
	}
	
	/**
	 * Free-text selection: the raw field text stored as country_en with no code.
	 */
	public void setItem()
	{
		selectedCounty = new CountryAndCityBean.County();
		selectedCounty.country_en = getText().toString();
	}


	/**
	 * Same group walk as the adapter. A position beyond every group leaves the selection
	 * unchanged.
	 */
	public void setItem(int position)
	{
		int toCompare = 0;
		for (CountryAndCityBean bean : searchResults)
		{
			int termValue = toCompare + adapter.countOf(bean);
			if (position < termValue)
			{
				setListItem(position - toCompare, bean);
				return;
			}
			else
				toCompare = termValue;
		}
	}
	
	/**
	 * Converts the entry of whichever kind into a County copy, using the same in-group order as
	 * the adapter.
	 */
	public void setListItem(int position, CountryAndCityBean locList)
	{
		if (locList.county.size() + locList.cities.size() + locList.provinces.size() + locList.countries.size() > position)
		{
			if (position < locList.countries.size())
			{
				CountryAndCityBean.Country newBean = locList.countries.get(position);
				selectedCounty = new CountryAndCityBean.County(newBean);
			}
			else if (position < (locList.countries.size() + locList.provinces.size()))
			{
				CountryAndCityBean.Province newBean = locList.provinces.get(position - locList.countries.size());
				selectedCounty = new CountryAndCityBean.County(newBean);
			}
			else if (position < (locList.countries.size() + locList.cities.size() + locList.provinces.size()))
			{
				CountryAndCityBean.City newBean = locList.cities.get(position - locList.countries.size() - locList.provinces.size());
				selectedCounty = new CountryAndCityBean.County(newBean);
			}
			else
			{
				CountryAndCityBean.County newBean = locList.county.get(position - locList.countries.size() - locList.provinces.size() - locList.cities.size());
				selectedCounty = new CountryAndCityBean.County(newBean);
			}
		}
	}
	
	/**
	 * Adds the selection to the history list of its kind unless isInHistory finds it. The adapter
	 * is notified only when something may have changed.
	 */
	public void addToHistory()
	{
		if (adapter.isInHistory() < 0)
		{
			// An entry without a code is free text and is kept as a country entry, but only when
			// it has a non-blank country name.
			if ("".equals(selectedCounty.code))
			{
				if (!"".equals(selectedCounty.country_en.trim()) || !"".equals(selectedCounty.country.trim()))
					history.countries.add(new CountryAndCityBean.Country(selectedCounty));
			}
			else if ("".equals(selectedCounty.name_en))
			{
				if ("".equals(selectedCounty.city_en))
				{
					if ("".equals(selectedCounty.province_en))
						history.countries.add(new CountryAndCityBean.Country(selectedCounty));
					else
						history.provinces.add(new CountryAndCityBean.Province(selectedCounty));
				}
				else
					history.cities.add(new CountryAndCityBean.City(selectedCounty));
			}
			else
			{
				// A county needs a non-blank country name. The selection object itself is stored,
				// not a copy.
				if (!"".equals(selectedCounty.country_en.trim()) || !"".equals(selectedCounty.country.trim()))
				history.county.add(selectedCounty);
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Maps a flat position to its group and removes the matching history entry, then refreshes the
	 * list.
	 */
	public void removeHistoryAt(int position)
	{
		int toCompare = 0;
		for (CountryAndCityBean bean : searchResults)
		{
			int termValue = toCompare + adapter.countOf(bean);
			if (position < termValue)
			{
				removeHistoryEntry(position - toCompare, bean);
				break;
			}
			else
				toCompare = termValue;
		}
		adapter.notifyDataSetChanged();
	}

	public void removeHistoryEntry(int position, CountryAndCityBean bean)
	{
		if (bean.countries.size() + bean.provinces.size() + bean.cities.size() + bean.county.size() > position)
		{
			if (position < bean.countries.size())
			{
				CountryAndCityBean.Country newBean = bean.countries.get(position);
				// The loop breaks right after removal because the list it iterates has changed.
				// Only the first equal entry is removed.
				for (CountryAndCityBean.Country item : history.countries)
					if (newBean.equals(item))
					{
						 history.countries.remove(item);
						 break;
					}
			}
			else if (position < (bean.countries.size() + bean.provinces.size()))
			{
				CountryAndCityBean.Province newBean = bean.provinces.get(position - bean.countries.size());
				for (CountryAndCityBean.Province item : history.provinces)
					if (newBean.equals(item))
					{
						 history.provinces.remove(item);
						 break;
					}			}
			else if (position < (bean.countries.size() + bean.cities.size() + bean.provinces.size()))
			{
				CountryAndCityBean.City newBean = bean.cities.get(position - bean.countries.size() - bean.provinces.size());
				for (CountryAndCityBean.City item : history.cities)
					if (newBean.equals(item))
					{
						 history.cities.remove(item);
						 break;
					}
			}
			else
			{
				CountryAndCityBean.County newBean = bean.county.get(position - bean.countries.size() - bean.provinces.size() - bean.cities.size());
				for (CountryAndCityBean.County item : history.county)
					if (newBean.equals(item))
					{
						 history.county.remove(item);
						 break;
					}
			}
			
		}
	}

	/**
	 * Orders counties by English name, city, province, country, then the same fields in the local
	 * language, ignoring case. Every field must be non-null.
	 */
	static class CountyComparator implements Comparator
	{
		public int compare(Object a, Object b){
		      return compareCounty((CountryAndCityBean.County)a, (CountryAndCityBean.County)b);
		}
		public int compareCounty(CountryAndCityBean.County a, CountryAndCityBean.County b){
			int res = 0;
			res = a.name_en.compareToIgnoreCase(b.name_en);
			if (res == 0)
				res = a.city_en.compareToIgnoreCase(b.city_en);
			if (res == 0)
				res = a.province_en.compareToIgnoreCase(b.province_en);
			if (res == 0)
				res = a.country_en.compareToIgnoreCase(b.country_en);
			if (res == 0)
				res = a.name.compareToIgnoreCase(b.name);
			if (res == 0)
				res = a.city.compareToIgnoreCase(b.city);
			if (res == 0)
				res = a.province.compareToIgnoreCase(b.province);
			if (res == 0)
				res = a.country.compareToIgnoreCase(b.country);
		      return res;
		}
	}

	/**
	 * Cities are ordered by English name, province and country, then by the local names.
	 */
	static class CityComparator implements Comparator
	{
		public int compare(Object a, Object b){
		      return compareCity((CountryAndCityBean.City)a, (CountryAndCityBean.City)b);
		}
		public int compareCity(CountryAndCityBean.City a, CountryAndCityBean.City b){
			int res = 0;
			res = a.name_en.compareToIgnoreCase(b.name_en);
			if (res == 0)
				res = a.province_en.compareToIgnoreCase(b.province_en);
			if (res == 0)
				res = a.country_en.compareToIgnoreCase(b.country_en);
			if (res == 0)
				res = a.name.compareToIgnoreCase(b.name);
			if (res == 0)
				res = a.province.compareToIgnoreCase(b.province);
			if (res == 0)
				res = a.country.compareToIgnoreCase(b.country);
		      return res;
		}
	}

	/**
	 * Provinces are ordered by English name and country, then by the local name and country.
	 */
	static class ProvinceComparator implements Comparator
	{
		public int compare(Object a, Object b){
		      return compareProvince((CountryAndCityBean.Province)a, (CountryAndCityBean.Province)b);
		}
		public int compareProvince(CountryAndCityBean.Province a, CountryAndCityBean.Province b){
			int res = 0;
			res = a.name_en.compareToIgnoreCase(b.name_en);
			if (res == 0)
				res = a.country_en.compareToIgnoreCase(b.country_en);
			if (res == 0)
				res = a.name.compareToIgnoreCase(b.name);
			if (res == 0)
				res = a.country.compareToIgnoreCase(b.country);
		      return res;
		}
	}
	
	/**
	 * Countries are ordered by English name, then by local name. With empty English names, as for
	 * seeded countries, only the local name decides.
	 */
	static class CountryComparator implements Comparator
	{
		public int compare(Object a, Object b){
		      return compareCountry((CountryAndCityBean.Country)a, (CountryAndCityBean.Country)b);
		}
		public int compareCountry(CountryAndCityBean.Country a, CountryAndCityBean.Country b){
			int res = 0;
			res = a.name_en.compareToIgnoreCase(b.name_en);
			if (res == 0)
				res = a.name.compareToIgnoreCase(b.name);
		      return res;
		}
	}

}
