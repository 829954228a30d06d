/*
 * Runs a place search for the text typed into this edit field and formats a chosen place as its
 * text. search sends the typed keywords to the API. When a response arrives, it is stored in
 * cityData, and filterResults sorts its countries, provinces, cities and counties into three
 * relevance buckets. The buckets are then flattened into ZoneSearchBean rows for the
 * SearchListener. Separately, setCounty, setCountryAndCity and setCountryAndCityItem write a
 * readable place name into the field. Each of them falls back to the next one when building the
 * full name throws.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.tpdata.bean.ZoneSearchBean;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.util.DisplayFormatter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.Request;

public class CustomSearchView extends EditText {

	/**
	 * Most recent search response; filterResults reads it and search replaces it on each
	 * successful reply.
	 */
	private CountryAndCityBean cityData;
	private ProfileContext profile;
	/**
	 * Place whose names are shown in the field; setCountryAndCity formats it, and
	 * setCountryAndCityItem replaces it with a minimal county built from a code and a city.
	 */
	private CountryAndCityBean.County selectedCounty;
	/**
	 * Text last written to the field; setCounty reads its length to put the cursor at the end, so
	 * every path through setCounty must assign it.
	 */
	private String displayText;
	/**
	 * Bound to the thread that built the view, so response handling is posted back there before it
	 * touches the view or the listener.
	 */
	private Handler handler = new Handler();
	private SearchListener listener;
	/**
	 * Static, so it is shared by every instance: index 0 holds exact name matches, index 1
	 * whole-name prefix matches and index 2 word prefix matches.
	 */
	private static List<CountryAndCityBean> categorizedResults = Arrays.asList(
		new CountryAndCityBean(),
		new CountryAndCityBean(),
		new CountryAndCityBean());
	/**
	 * English collator shared by all instances; matchLevel treats a compare result of 0 as a
	 * match.
	 */
	private static Collator collator = Collator.getInstance(Locale.ENGLISH);

	public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSearchView(Context context) {
		super(context);

	}

	public void setProfile(ProfileContext profile) {
		this.profile = profile;
	}

	/**
	 * Puts each place in cityData into at most one bucket. An exact, case-insensitive match on
	 * name or name_en wins; otherwise the place goes into the bucket for the level matchLevel
	 * reports, and level 0 drops it.
	 */
	private void filterResults() {
		String filterString = getText().toString().toLowerCase();
		// Replaced with three fresh beans on every call, so results from an earlier search never
		// carry over.
		categorizedResults = Arrays.asList(
				new CountryAndCityBean(),
				new CountryAndCityBean(),
				new CountryAndCityBean());
		for (CountryAndCityBean.Country country : cityData.countries) {
			if (filterString.equalsIgnoreCase(country.name_en)
					|| filterString.equalsIgnoreCase(country.name))
				categorizedResults.get(0).countries.add(country);
			else {
				// The typed text is already lowercased above, and matchLevel compares it against
				// lowercased name prefixes.
				int match = matchLevel(filterString, country, collator);
				if (match == 1)
					categorizedResults.get(1).countries.add(country);
				else if (match == 2)
					categorizedResults.get(2).countries.add(country);
			}
		}

		for (CountryAndCityBean.Province province : cityData.provinces) {
			if (filterString.equalsIgnoreCase(province.name_en)
					|| filterString.equalsIgnoreCase(province.name))
				categorizedResults.get(0).provinces.add(province);
			else {
				int match = matchLevel(filterString, province, collator);
				if (match == 1)
					categorizedResults.get(1).provinces.add(province);
				else if (match == 2)
					categorizedResults.get(2).provinces.add(province);
			}
		}

		for (CountryAndCityBean.City city : cityData.cities) {
			if (filterString.equalsIgnoreCase(city.name_en)
					|| filterString.equalsIgnoreCase(city.name))
				categorizedResults.get(0).cities.add(city);
			else {
				int match = matchLevel(filterString, city, collator);
				if (match == 1)
					categorizedResults.get(1).cities.add(city);
				else if (match == 2)
					categorizedResults.get(2).cities.add(city);
			}
		}

		for (CountryAndCityBean.County county : cityData.county) {
			if (filterString.equalsIgnoreCase(county.name_en)
					|| filterString.equalsIgnoreCase(county.name))
				categorizedResults.get(0).county.add(county);
			else {
				int match = matchLevel(filterString, county, collator);
				if (match == 1)
					categorizedResults.get(1).county.add(county);
				else if (match == 2)
					categorizedResults.get(2).county.add(county);
			}
		}
	}

	/**
	 * Shows a county in the field. Without an English country name it builds "name_en, city_en,
	 * province_en" and appends the local country in parentheses. Otherwise it shows the full
	 * English chain, followed by the local chain when that differs.
	 */
	public void setCounty(CountryAndCityBean.County county) {
		this.selectedCounty = county;
		if ("".equals(county.country_en)) {
			try {
			// A ", " is inserted only when both neighbouring parts are non-blank. For example,
			// "Soho", "London" and "England" give "Soho, London, England"; with a blank city they
			// give "SohoEngland".
			String display = this.selectedCounty.name_en
					+ (("".equals(this.selectedCounty.name_en.trim())
							|| "".equals(this.selectedCounty.city_en.trim())) ? "" : ", ")
					+ this.selectedCounty.city_en
					+ (("".equals(this.selectedCounty.city_en.trim())
							|| "".equals(this.selectedCounty.province_en
									.trim())) ? "" : ", ")
					+ this.selectedCounty.province_en;
			// With no local country, the English chain stands alone. A blank or lone "," chain
			// shows just the country. Otherwise the result is, for example, "Soho, London, England
			// (UK)".
			if ("".equals(county.country))
				this.displayText = display;
			else if ("".equals(display.trim()) || ",".equals(display.trim()))
				this.displayText = county.country;
			else
				this.displayText = display + " (" + county.country + ")";
			setText(this.displayText);
			} catch (Throwable e) {
				// Any throw while formatting (such as trim on a null name) lands here. Null code
				// and city_en become "" so setCountryAndCity receives non-null arguments.
				if (county.code == null) {
					county.code = "";
				}
				if (county.city_en == null) {
					county.city_en = "";
				}
				setCountryAndCity(county.code, county.city_en);
			}
		} else {
			// Each part is followed by ", " only when it is non-blank, so blank levels are
			// skipped, e.g. "Soho", "", "England", "UK" gives "Soho, England, UK".
			try {
				String en = this.selectedCounty.name_en
						+ ("".equals(this.selectedCounty.name_en.trim()) ? ""
								: ", ")
						+ this.selectedCounty.city_en
						+ ("".equals(this.selectedCounty.city_en.trim()) ? ""
								: ", ")
						+ this.selectedCounty.province_en
						+ ("".equals(this.selectedCounty.province_en.trim()) ? ""
								: ", ") + this.selectedCounty.country_en;

				String local = this.selectedCounty.name
						+ ("".equals(this.selectedCounty.name.trim()) ? ""
								: ", ")
						+ this.selectedCounty.city
						+ ("".equals(this.selectedCounty.city.trim()) ? ""
								: ", ")
						+ this.selectedCounty.province
						+ ("".equals(this.selectedCounty.province.trim()) ? ""
								: ", ") + this.selectedCounty.country;
				// The local chain is appended after "/ " only when it is non-blank and differs
				// from the English one.
				this.displayText = ("".equals(local.trim()) || en.equals(local)) ? en
						: en + "/ " + local;
				setText(this.displayText);
			} catch (Throwable e) {
				if (county.code == null) {
					county.code = "";
				}
				if (county.city_en == null) {
					county.city_en = "";
				}
				setCountryAndCity(county.code, county.city_en);
			}
		}

		// Puts the cursor after the text just written.
		setSelection(this.displayText.length());
	}

	/**
	 * Formats selectedCounty the same way as the second branch of setCounty. The country and city
	 * arguments are used only if that throws, for example when no county has been selected yet.
	 */
	public void setCountryAndCity(String country, String city) {
		if (country == null) {
			country = "";
		}
		if (city == null) {
			city = "";
		}
		try {
			String en = this.selectedCounty.name_en
					+ ("".equals(this.selectedCounty.name_en.trim()) ? "" : ", ")
					+ this.selectedCounty.city_en
					+ ("".equals(this.selectedCounty.city_en.trim()) ? "" : ", ")
					+ this.selectedCounty.province_en
					+ ("".equals(this.selectedCounty.province_en.trim()) ? "" : ", ")
					+ this.selectedCounty.country_en;

			String local = this.selectedCounty.name
					+ ("".equals(this.selectedCounty.name.trim()) ? "" : ", ")
					+ this.selectedCounty.city
					+ ("".equals(this.selectedCounty.city.trim()) ? "" : ", ")
					+ this.selectedCounty.province
					+ ("".equals(this.selectedCounty.province.trim()) ? "" : ", ")
					+ this.selectedCounty.country;
			this.displayText = ("".equals(local.trim()) || en.equals(local)) ? en
					: en + "/ " + local;
			setText(this.displayText);
		} catch (Throwable e) {
			// Falls back to a display built from the country code and city alone.
			setCountryAndCityItem(country, city);
		}
	}

	/**
	 * Replaces selectedCounty with a bare county. With no country code, the city text becomes
	 * country_en and is shown as is. With a code, the country name is looked up and the city is
	 * stored as province_en.
	 */
	public void setCountryAndCityItem(String countryCode, String city) {
		if (countryCode == null) {
			countryCode = "";
		}
		if (city == null) {
			city = "";
		}
		this.selectedCounty = new CountryAndCityBean.County();
		if ("".equals(countryCode))
			this.selectedCounty.country_en = city;
		else {
			this.selectedCounty.code = countryCode;
			// When the lookup fails for any reason, the code itself is used as the country name.
			try {
				this.selectedCounty.country = SessionManager
						.getCurrentAccount().getCacheHelper()
						.getLanguageItem(countryCode).getName();
			} catch (Throwable e) {
				this.selectedCounty.country = countryCode;
			}
			this.selectedCounty.province_en = city;
		}
		String display = city;
		// For example, city "Paris" with country name "France" gives "Paris (France)", and an
		// empty city gives "France".
		if (!"".equals(countryCode))
			if ("".equals(city))
				display = this.selectedCounty.country;
			else
				display = city + " (" + this.selectedCounty.country + ")";
		this.displayText = display;
		setText(this.displayText);
	}

	/**
	 * Concatenates the buckets in order, so exact matches come before prefix matches, which come
	 * before word matches.
	 */
	private ArrayList<ZoneSearchBean> listToZoneSearchBeans(List<CountryAndCityBean> results) {
		ArrayList<ZoneSearchBean> zones = new ArrayList<>();
		for (CountryAndCityBean resultList : results) {
			zones.addAll(beanToZoneSearchBeans(resultList));
		}
		return zones;
	}

	/**
	 * Turns one bucket into display rows in the order countries, provinces, cities, counties. Each
	 * row gets a display name and a locationData holding the place's names: each level's English
	 * and local name fill one pair of setters, starting with the country pair.
	 */
	private ArrayList<ZoneSearchBean> beanToZoneSearchBeans(final CountryAndCityBean resultList) {
		ArrayList<ZoneSearchBean> zones = new ArrayList<>();
		int i;
		for (i = 0; i < resultList.countries.size(); i++) {
			CountryAndCityBean.Country country = resultList.countries.get(i);
			String en = country.name_en;
			String local = country.name;
			// A country without a code shows only its English name. Otherwise a differing local
			// name is joined with "/ ", with the separator left out when either name is empty.
			if ("".equals(country.code))
				en = country.name_en;
			else if (!en.equals(local)) {
				en = en
						+ (("".equals(en) || "".equals(local))? "" : "/ ")
						+ local;
			}
			ZoneSearchBean zone = new ZoneSearchBean();
			zone.showZoneName = en;
			zone.isBottom = country.isbottom;
			zone.type = ZoneSearchBean.TYPE_COUNTRY;
			zone.locationData.setSource(country.id);
			zone.locationData.setAddress(country.code);
			zone.locationData.setAddressLine(country.name_en);
			zone.locationData.setCity(country.name);
			zone.locationData.setType(Integer.valueOf(country.level));
			zones.add(zone);
		}

		for (int provinceIndex = 0; provinceIndex < resultList.provinces.size(); ++provinceIndex) {
			CountryAndCityBean.Province province = resultList.provinces
					.get(provinceIndex);
			// For example, "Bavaria" in "Germany" with local names "Bayern" and "Deutschland"
			// shows "Bavaria, Germany/ Bayern, Deutschland".
			String en1 = province.name_en
					+ ("".equals(province.name_en.trim()) ? "" : ", ")
					+ province.country_en;
			String local1 = province.name
					+ ("".equals(province.name.trim()) ? "" : ", ")
					+ province.country;
			en1 = (en1.equals(local1) || "".equals(local1)) ? en1
					: en1 + "/ " + local1;
			ZoneSearchBean zone1 = new ZoneSearchBean();
			zone1.showZoneName = en1;
			zone1.isBottom = province.isbottom;
			zone1.type = ZoneSearchBean.TYPE_PROVINCE;
			zone1.locationData.setSource(province.id);
			zone1.locationData.setAddress(province.code);
			zone1.locationData.setAddressLine(province.country_en);
			zone1.locationData.setCity(province.country);
			zone1.locationData.setRegion(province.name_en);
			zone1.locationData.setCountry(province.name);
			zone1.locationData.setType(Integer.valueOf(province.level));
			zones.add(zone1);
		}

		for (int cityIndex = 0; cityIndex < resultList.cities.size(); ++cityIndex) {
			CountryAndCityBean.City city = resultList.cities
					.get(cityIndex);
			String en2 = city.name_en
					+ ("".equals(city.name_en.trim()) ? "" : ", ")
					+ city.province_en
					+ ("".equals(city.province_en.trim()) ? ""
							: ", ") + city.country_en;
			String local2 = city.name
					+ ("".equals(city.name.trim()) ? "" : ", ")
					+ city.province
					+ ("".equals(city.province.trim()) ? "" : ", ")
					+ city.country;
			en2 = (en2.equals(local2) || "".equals(local2)) ? en2
					: en2 + "/ " + local2;
			ZoneSearchBean zone2 = new ZoneSearchBean();
			zone2.showZoneName = en2;
			zone2.isBottom = city.isbottom;
			zone2.type = ZoneSearchBean.TYPE_CITY;
			zone2.locationData.setSource(city.id);
			zone2.locationData.setAddress(city.code);
			zone2.locationData.setAddressLine(city.country_en);
			zone2.locationData.setCity(city.country);
			zone2.locationData.setRegion(city.province_en);
			zone2.locationData.setCountry(city.province);
			zone2.locationData.setCountryCode(city.name_en);
			zone2.locationData.setPostalCode(city.name);
			zone2.locationData.setType(Integer.valueOf(city.level));
			zones.add(zone2);
		}

		for (int countyIndex = 0; countyIndex < resultList.county.size(); ++countyIndex) {
			CountryAndCityBean.County county = resultList.county
					.get(countyIndex);
			// Same scheme as cities with the county name in front. The eight names fill
			// AddressLine through FormattedAddress from country down to county.
			String en3 = county.name_en
					+ ("".equals(county.name_en.trim()) ? "" : ", ")
					+ county.city_en
					+ ("".equals(county.city_en.trim()) ? "" : ", ")
					+ county.province_en
					+ ("".equals(county.province_en.trim()) ? "" : ", ")
					+ county.country_en;
			String local3 = county.name
					+ ("".equals(county.name.trim()) ? "" : ", ")
					+ county.city
					+ ("".equals(county.city.trim()) ? "" : ", ")
					+ county.province
					+ ("".equals(county.province.trim()) ? "" : ", ")
					+ county.country;
			en3 = (en3.equals(local3) || "".equals(local3)) ? en3
					: en3 + "/ " + local3;
			ZoneSearchBean zone3 = new ZoneSearchBean();
			zone3.showZoneName = en3;
			zone3.isBottom = county.isbottom;
			zone3.type = ZoneSearchBean.TYPE_COUNTY;
			zone3.locationData.setSource(county.id);
			zone3.locationData.setAddress(county.code);
			zone3.locationData.setAddressLine(county.country_en);
			zone3.locationData.setCity(county.country);
			zone3.locationData.setRegion(county.province_en);
			zone3.locationData.setCountry(county.province);
			zone3.locationData.setCountryCode(county.city_en);
			zone3.locationData.setPostalCode(county.city);
			zone3.locationData.setDistrict(county.name_en);
			zone3.locationData.setFormattedAddress(county.name);
			zone3.locationData.setType(Integer.valueOf(county.level));
			zones.add(zone3);
		}
		return zones;
	}

	/**
	 * Returns 1 when the typed text is a prefix of the whole name or name_en, 2 when it is a
	 * prefix of one word, and 0 otherwise. For example, "new" against "New Zealand" gives 1, "zea"
	 * gives 2 and "xyz" gives 0. The length checks keep substring within bounds.
	 */
	private int matchLevel(String typedString, CountryAndCityBean.Country country, Collator collator) {
		if ((typedString.length() <= country.name.length())
				&& collator.compare(country.name.toLowerCase().substring(0, typedString.length()), typedString) == 0) {
			return 1;
		}
		if ((typedString.length() <= country.name_en.length())
				&& collator.compare(country.name_en.toLowerCase().substring(0, typedString.length()), typedString) == 0) {
			return 1;
		}
		// Words are split at spaces, hyphens and commas.
		String[] split = country.name.split("[ ,\\-,\\,]");
		String[] split2 = country.name_en.split("[ ,\\-,\\,]");
		// Only the word test trims the typed text, so a trailing space can fail the whole-name
		// test yet still match a word.
		String t = typedString.trim();
		for (String i : split) {
			i = i.trim();
			if ((t.length() <= i.length())
					&& collator.compare(i.toLowerCase().substring(0, t.length()), t) == 0) {
				return 2;
			}
		}
		for (String i : split2) {
			i = i.trim();
			if ((t.length() <= i.length())
					&& collator.compare(i.toLowerCase().substring(0, t.length()), t) == 0) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Sends the typed text as keywords for page 1 under the SearchArea action. It signs the
	 * request for the given profile and adds its account, user id and language. Nothing is sent
	 * while the program controller reports a restriction.
	 */
	public void search(ProfileContext _profile) {
		if (ProgramHelper.getProgramController().isRestricted())
			return;
		final String sign = DisplayFormatter.buildSignature(_profile, "SearchArea");
		UploadRequest request = HttpClientManager.url(AppUtils.getApiBaseUrl()).cancel(this)
			.params("signature", sign)
			.params("action", "SearchArea")
			.params("AuthToken", DisplayFormatter.getAccountName(_profile))
			.params("UserId", DisplayFormatter.getUserId(_profile))
			.params("pageNum", String.valueOf(1))
			.params("keywords", getText().toString())
			.params("LocalLanguage", AppLanguageHelper.getUserLanguage(_profile))
			.cacheMode(RequestMode.DEFAULT)
			.cacheKey("framentHostsData");
		// Replies that are unsuccessful or have null data are ignored. Cached and network replies
		// are handled alike, so the listener may be called more than once per search. setListener
		// must be called before a reply is handled.
		request.execute(new JsonCallback<CountryAndCityBean>(CountryAndCityBean.class) {
			@Override
			public void onSuccess(boolean isFromCache, CountryAndCityBean data, Request request, Response response) {
				if (!response.isSuccessful() || data == null)
					return;
				// Storing the data, filtering and notifying all run on the handler's thread, one
				// after another, so categorizedResults is rebuilt before it is flattened.
				handler.post(new Runnable() {
					@Override
					public void run() {
						cityData = data;
						filterResults();
						listener.onZonesFound(listToZoneSearchBeans(categorizedResults));
					}
				});
			}
		});
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	public interface SearchListener {
		void onZonesFound(List<ZoneSearchBean> zones);
	}
}
