/*
 * Parses a reply whose data object carries a list of countries into CountryArea objects sorted by
 * sort key. The nested creator makes the empty ArrayList and each CountryArea with the profile;
 * listCreator exposes it so the area search reply parses its countries block the same way.
 * DataResponse supplies the parsed body, the cached data object and the profile.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CountryArea;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryListResponse extends DataResponse {

    public static CountryListCreator listCreator(ProfileContext profile) {
        return new CountryListCreator(profile);
    }

    /**
     * Fulfils the list creator contract used by JsonHelper.parseList: createList gives the empty
     * list and createItem builds each element, ignoring the key argument.
     */
    static class CountryListCreator implements JsonEntry.IListCreator {
        private final ProfileContext profile;

        public CountryListCreator(ProfileContext profile) {
            this.profile = profile;
        }

        @Override
        public List<CountryArea> createList() {
            return new ArrayList<CountryArea>();
        }

        @Override
        public Object createItem(String key, JSONObject json) {
            return createCountry(key, json);
        }

        public CountryArea createCountry(String key, JSONObject json) {
            return new CountryArea(profile, json);
        }
    }

    private List<CountryArea> countries;

    CountryListResponse(ProfileContext profile, int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(profile, statusCode, headers, body);
    }

    public List<CountryArea> getCountries() {
        // Parsed and sorted only on the first call, from the data key "list"; with no data object
        // null comes back and the next call tries again.
        if (this.countries == null) {
            JSONObject data = this.getData();
            if (data != null) {
                this.countries = JsonHelper.parseList(data.optJSONArray("list"), listCreator(this.getProfile()));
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
}
