/*
 * Holds a person's in-progress location choice as up to four area levels, from country down to
 * city county, plus a separately chosen entry, and converts it to and from a JSON string. Level
 * codes run from "0" for country to "3" for city county. clearFromLevel drops a level together
 * with every level below it. The inner SelectionPath reads the enclosing fields directly to find
 * the deepest level that is set and to step between levels. toJson and fromJson catch and log
 * every exception, so bad input gives a partial or empty result instead of a throw.
 */
package com.zenvitor.android.travel;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.area.ProvinceArea;
import com.zenvitor.android.travel.area.TravelArea;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Клас описывающий объект текущего выбора для ввода информации о текущем местоположении человека.
 */
public class TravelSelection {

	private final ProfileContext profile;
	/**
	 * Despite its name, this field holds the country-level area; getCountry and setCountry use it
	 * and toJson writes it under "country".
	 */
	private CountryArea city;
	private ProvinceArea province;
	/**
	 * Holds the city-level area; setCity writes it and toJson stores it under "city".
	 */
	private CityArea country;
	private CityCountyArea cityCounty;
	/**
	 * Kept apart from the four level fields: clear and clearFromLevel never touch it, and it is
	 * serialized under its own key.
	 */
	private TravelArea selectedEntry;
	/**
	 * Created on first getPath call and reused afterwards.
	 */
	private SelectionPath path;

	public TravelSelection(ProfileContext profile) {
		this.profile = profile;
	}

	public CountryArea getCountry() {
		return city;
	}

	public void setCountry(CountryArea city) {
		this.city = city;
	}

	public void setProvince(ProvinceArea province) {
		this.province = province;
	}

	public void setCity(CityArea country) {
		this.country = country;
	}

	public void setCityCounty(CityCountyArea cityCounty) {
		this.cityCounty = cityCounty;
	}

	public TravelArea getSelectedEntry() {
		return selectedEntry;
	}

	public void setSelectedEntry(TravelArea selectedEntry) {
		this.selectedEntry = selectedEntry;
	}

	/**
	 * Resets only the four level fields; selectedEntry and path survive.
	 */
	public void clear() {
		city = null;
		province = null;
		country = null;
		cityCounty = null;
	}

	/**
	 * Null levels are left out, so an empty selection gives "{}". If a toJObject call throws, the
	 * error is logged and the keys already put are still returned.
	 */
	public static String toJson(TravelSelection ts) {
		JSONObject jroot = new JSONObject();

		try {
			if (ts.city != null)
				jroot.put("country", ts.city.toJObject());
			if (ts.province != null)
				jroot.put("province", ts.province.toJObject());
			if (ts.country != null)
				jroot.put("city", ts.country.toJObject());
			if (ts.cityCounty != null)
				jroot.put("cityCounty", ts.cityCounty.toJObject());

			if (ts.selectedEntry != null)
				jroot.put("selectedEntry", ts.selectedEntry.toJObject());
		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return jroot.toString();
	}

	/**
	 * Reads the same keys toJson writes. If the string is not valid JSON, the parse throws, the
	 * error is logged, and an empty selection bound to profile is returned.
	 */
	public static TravelSelection fromJson(ProfileContext profile, String json) {
		TravelSelection selected = new TravelSelection(profile);

		try {
			JSONObject jroot = new JSONObject(json);

			if (jroot.has("country")) {
				selected.city = new CountryArea(profile, jroot.optJSONObject("country"));
			}

			if (jroot.has("province"))
				selected.province = new ProvinceArea(profile, jroot.optJSONObject("province"));

			if (jroot.has("city")) {
				selected.country = new CityArea(profile, jroot.optJSONObject("city"));
			}

			if (jroot.has("cityCounty")) {
				selected.cityCounty = new CityCountyArea(profile, jroot.optJSONObject("cityCounty"));
			}

			if (jroot.has("selectedEntry")) {
				JSONObject jtmp = jroot.optJSONObject("selectedEntry");
				// The concrete type is chosen from the stored level code: "3" builds a
				// CityCountyArea, "2" a CityArea, "1" a ProvinceArea and "0" a CountryArea. Any
				// other code leaves selectedEntry null.
				String level = TravelArea.parseLevel(jtmp);

				if (level.compareTo("3") == 0) {
					selected.selectedEntry = new CityCountyArea(profile, jtmp);
				} else if (level.compareTo("2") == 0) {
					selected.selectedEntry = new CityArea(profile, jtmp);
				} else if (level.compareTo("1") == 0) {
					selected.selectedEntry = new ProvinceArea(profile, jtmp);
				} else if (level.compareTo("0") == 0) {
					selected.selectedEntry = new CountryArea(profile, jtmp);
				}
			}

		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return selected;
	}

	public SelectionPath getPath() {
		if (path == null)
			path = new SelectionPath();
		return path;
	}

	/**
	 * Clears the given level and every deeper one. For example, "2" nulls cityCounty and the
	 * city-level field but keeps province and the country-level field. A code other than "1", "2"
	 * or "3" clears all four, and null clears nothing.
	 */
	public void clearFromLevel(String level) {
		if (level == null)
			return;

		if (level.compareTo("3") == 0) {
			this.cityCounty = null;
		} else {
			this.cityCounty = null;
			if (level.compareTo("2") == 0) {
				this.country = null;
			} else {
				this.country = null;
				if (level.compareTo("1") == 0) {
					this.province = null;
				} else {
					this.province = null;
					if (level.compareTo("0") == 0)
						this.city = null;
					else
						this.city = null;
				}
			}
		}
	}

	/**
	 * Returns an empty string, not null, when nothing is selected.
	 */
	public String getSelectedName() {
		return hasSelectedEntry() ? selectedEntry.getFullEnglishTitle() : "";
	}

	public boolean hasSelectedEntry() {
		return selectedEntry != null;
	}

	/**
	 * Returns the country's area code, not a display name. These three getters feed the filters of
	 * the search request in TravelSearchPanel.
	 */
	public String getCountryName() {
		return (city == null) ? null : city.getAreaCode();
	}

	public String getProvinceName() {
		return (province == null) ? null : province.getEnglishName();
	}

	public String getCityName() {
		return (country == null) ? null : country.getEnglishName();
	}


	/**
	 * This is a non-static inner class, so every call sees the enclosing selection's current
	 * fields and its answers change as levels are set or cleared.
	 */
	public class SelectionPath {

		public class PathItem {

			final String level;
			/**
			 * getCurrentItem fills this with the area's bottom flag, not a title.
			 */
			final String name;
			final TravelArea entry;

			PathItem(String level, String name, TravelArea e) {
				this.level = level;
				this.name = name;
				this.entry = e;
			}

			public String getName() {
				return name;
			}

			boolean isProvinceLevel() {
				return (getName().compareTo("1") == 0);
			}

			public String getLevel() {
				return level;
			}

			public TravelArea getEntry() {
				return entry;
			}
		}

		/**
		 * Steps back over levels whose parents are missing. For example, "3" gives "2" only when
		 * both the city-level area and province are set. Otherwise it drops to the "2" rule, which
		 * gives "1" only when province and the country-level area are set, and otherwise "0". "0"
		 * or an unknown code gives null.
		 */
		String previousLevel(String level) {
			if (level == null)
				return null;

			if (level.compareTo("3") == 0) {
				if (country != null && province != null)
					return "2";
				level = "2";
			}
			if (level.compareTo("2") == 0) {
				if (province != null && city != null)
					return "1";
				level = "1";
			}
			if (level.compareTo("1") == 0)
				return "0";

			return null;
		}

		/**
		 * Maps the item's level to the next deeper code; "3" or any unknown code gives null.
		 */
		String nextLevel(PathItem item) {
			if (item == null)
				return null;

			if (item.getLevel().compareTo("0") == 0)
				return "1";
			if (item.getLevel().compareTo("1") == 0)
				return "2";
			if (item.getLevel().compareTo("2") == 0)
				return "3";

			return null;
		}

		/**
		 * Checks from deepest to shallowest (city county, city, province, country) and wraps the
		 * first area that is set; returns null when all four are empty.
		 */
		public PathItem getCurrentItem() {
			return (cityCounty != null) ? new PathItem(cityCounty.getLevel(),
					cityCounty.getBottomFlag(), cityCounty) : (country != null) ? new PathItem(country.getLevel(),
					country.getBottomFlag(), country) : (province != null) ? new PathItem(province.getLevel(),
					province.getBottomFlag(), province) : (city != null) ? new PathItem(city.getLevel(),
					city.getBottomFlag(), city) : null;
		}

	}
}
