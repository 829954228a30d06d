/*
 * Parses a reply whose data object carries a list of cities into CityArea objects sorted by sort
 * key. The nested creator builds the empty ArrayList and each CityArea with the profile;
 * listCreator exposes it so the area search reply parses its cities block the same way.
 * DataResponse supplies the parsed body, the cached data object and the profile.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CityArea;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListResponse extends DataResponse {

    public static CityListCreator listCreator(ProfileContext profile) {
        return new CityListCreator(profile);
    }

    /**
     * Implements the list creator contract used by JsonHelper.parseList: createList supplies the
     * empty list and createItem builds each element; the key argument is passed along but not
     * used.
     */
    static class CityListCreator implements JsonEntry.IListCreator {
        private final ProfileContext profile;

        public CityListCreator(ProfileContext profile) {
            this.profile = profile;
        }

        @Override
        public List<CityArea> createList() {
            return new ArrayList<CityArea>();
        }

        @Override
        public Object createItem(String key, JSONObject json) {
            return createCity(key, json);
        }

        public CityArea createCity(String key, JSONObject json) {
            return new CityArea(profile, json);
        }
    }

    private List<CityArea> cities;

    CityListResponse(ProfileContext profile, int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(profile, statusCode, headers, body);
    }

    public List<CityArea> getCities() {
        // Parsed and sorted on the first call only, from the data key "list"; if the reply has no
        // data object, null is returned and the next call tries again.
        if (this.cities == null) {
            JSONObject data = this.getData();
            if (data != null) {
                this.cities = JsonHelper.parseList(data.optJSONArray("list"), listCreator(this.getProfile()));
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
}
