/*
 * Wraps the JSON reply to an area search and turns its data object into four sorted lists of
 * countries, provinces, cities and counties. The constructor parses the body, and getData and each
 * private load method fill their caches on first use, so no list is built until a caller asks for
 * it. The public add methods are the only way out for the lists: each loads its group and appends
 * it to a caller-supplied list of TravelArea, so the caller picks which groups to merge and in
 * what order.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.area.ProvinceArea;
import com.zenvitor.android.travel.area.TravelArea;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaSearchResponse extends ResponseJson {
    private JSONObject json;
    private JSONObject data;
    /**
     * Set by the request, not read from the body, so the reply can report back what was searched
     * for.
     */
    private final String keywords;
    /**
     * Passed to every list creator so each parsed area is built with the same profile.
     */
    private final ProfileContext profile;
    private List<CountryArea> countries;
    private List<CityArea> cities;
    private List<ProvinceArea> provinces;
    private List<CityCountyArea> counties;

    /**
     * The body is parsed during construction and the constructor declares the encoding and JSON
     * exceptions, so parse failure surfaces where the response is built.
     */
    AreaSearchResponse(ProfileContext profile, String keywords, int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(statusCode, headers, body);
        this.profile = profile;
        this.keywords = keywords;
        this.json = parseJson(body);
    }

    public String getKeywords() {
        return this.keywords;
    }

    public JSONObject getData() {
        // optJSONObject gives null when "data" is absent or not an object; the cache then stays
        // null and the lookup repeats on each call.
        if (this.data == null) {
            this.data = this.json.optJSONObject("data");
        }
        return this.data;
    }

    public String getCode() {
        return this.json.optString("code");
    }

    public boolean isSuccess() {
        // True only when the code is exactly the string 000000, since compareTo returns 0 only for
        // equal strings; a reply without a code field can't match.
        return getCode().compareTo("000000") == 0;
    }

    private List<CountryArea> loadCountries() {
        // Built once, so later calls return the same list and sorting runs only on the first call;
        // with no data object the field stays null and null is returned.
        if (this.countries == null) {
            JSONObject data = getData();
            if (data != null) {
                // Reuses the country list reply's creator so search hits and plain country lists
                // build CountryArea the same way.
                this.countries = JsonHelper.parseList(data.optJSONArray("countries"), CountryListResponse.listCreator(profile));
                // Sorted by each area's sort key; Collections.sort is stable, so areas with equal
                // keys keep the reply's order.
                Collections.sort(this.countries, new Comparator<CountryArea>() {
                    @Override
                    public int compare(CountryArea lhs, CountryArea rhs) {
                        return lhs.getSortKey().compareTo(rhs.getSortKey());
                    }
                });
            }
        }
        return this.countries;
    }

    private List<ProvinceArea> loadProvinces() {
        if (this.provinces == null) {
            JSONObject data = getData();
            if (data != null) {
                this.provinces = JsonHelper.parseList(data.optJSONArray("provinces"), ProvinceListResponse.listCreator(profile));
                Collections.sort(this.provinces, new Comparator<ProvinceArea>() {
                    @Override
                    public int compare(ProvinceArea lhs, ProvinceArea rhs) {
                        return lhs.getSortKey().compareTo(rhs.getSortKey());
                    }
                });
            }
        }
        return this.provinces;
    }

    private List<CityArea> loadCities() {
        if (this.cities == null) {
            JSONObject data = getData();
            if (data != null) {
                this.cities = JsonHelper.parseList(data.optJSONArray("cities"), CityListResponse.listCreator(profile));
                Collections.sort(this.cities, new Comparator<CityArea>() {
                    @Override
                    public int compare(CityArea lhs, CityArea rhs) {
                        return lhs.getSortKey().compareTo(rhs.getSortKey());
                    }
                });
            }
        }
        return this.cities;
    }

    private List<CityCountyArea> loadCounties() {
        if (this.counties == null) {
            JSONObject data = getData();
            if (data != null) {
                // This group is read from the key "county", whereas the other three use plural
                // keys.
                this.counties = JsonHelper.parseList(data.optJSONArray("county"), CountyListResponse.listCreator(profile));
                Collections.sort(this.counties, new Comparator<CityCountyArea>() {
                    @Override
                    public int compare(CityCountyArea lhs, CityCountyArea rhs) {
                        return lhs.getSortKey().compareTo(rhs.getSortKey());
                    }
                });
            }
        }
        return this.counties;
    }

    /**
     * Appends after whatever areas already holds and clears nothing, so calling it twice adds the
     * same cached objects twice. Example: addCities then addCountries puts every city ahead of
     * every country, each group in its own sort order.
     */
    public void addCountries(List<TravelArea> areas) {
        List<CountryArea> list = loadCountries();
        // A reply without a data object gives null here, which leaves areas untouched.
        if (list != null) {
            areas.addAll(list);
        }
    }

    public void addProvinces(List<TravelArea> areas) {
        List<ProvinceArea> list = loadProvinces();
        if (list != null) {
            areas.addAll(list);
        }
    }

    public void addCities(List<TravelArea> areas) {
        List<CityArea> list = loadCities();
        if (list != null) {
            areas.addAll(list);
        }
    }

    public void addCounties(List<TravelArea> areas) {
        List<CityCountyArea> list = loadCounties();
        if (list != null) {
            areas.addAll(list);
        }
    }

}
