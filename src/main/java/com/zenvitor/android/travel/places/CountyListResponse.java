/*
 * Parses a reply whose data object carries a list of counties into CityCountyArea objects sorted
 * by sort key. The nested creator makes the empty ArrayList and each CityCountyArea with the
 * profile; listCreator exposes it so the area search reply parses its county block the same way.
 * DataResponse supplies the parsed body, the cached data object and the profile.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.CityCountyArea;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountyListResponse extends DataResponse {

    public static CountyListCreator listCreator(ProfileContext profile) {
        return new CountyListCreator(profile);
    }

    /**
     * Fulfils the list creator contract used by JsonHelper.parseList: createList gives the empty
     * list and createItem builds each element, ignoring the key argument.
     */
    static class CountyListCreator implements JsonEntry.IListCreator {
        private final ProfileContext profile;

        public CountyListCreator(ProfileContext profile) {
            this.profile = profile;
        }

        @Override
        public List<CityCountyArea> createList() {
            return new ArrayList<CityCountyArea>();
        }

        @Override
        public Object createItem(String key, JSONObject json) {
            return createCounty(key, json);
        }

        public CityCountyArea createCounty(String key, JSONObject json) {
            return new CityCountyArea(profile, json);
        }
    }

    private List<CityCountyArea> counties;

    CountyListResponse(ProfileContext profile, int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(profile, statusCode, headers, body);
    }

    public List<CityCountyArea> getCounties() {
        // Parsed and sorted only on the first call, from the data key "list" (the search reply
        // uses "county" instead); with no data object null comes back and the next call retries.
        if (this.counties == null) {
            JSONObject data = this.getData();
            if (data != null) {
                this.counties = JsonHelper.parseList(data.optJSONArray("list"), listCreator(this.getProfile()));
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
}
