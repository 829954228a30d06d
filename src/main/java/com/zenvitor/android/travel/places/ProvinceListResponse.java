/*
 * Parses a reply whose data object carries a list of provinces into ProvinceArea objects sorted by
 * sort key. The nested creator makes the empty ArrayList and each ProvinceArea with the profile;
 * listCreator exposes it so the area search reply parses its provinces block the same way.
 * DataResponse supplies the parsed body, the cached data object and the profile.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.travel.area.ProvinceArea;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceListResponse extends DataResponse {

    public static ProvinceListCreator listCreator(ProfileContext profile) {
        return new ProvinceListCreator(profile);
    }

    static class ProvinceListCreator implements JsonEntry.IListCreator {
        private final ProfileContext profile;

        /**
         * Package-private, unlike the other creators' constructors, so code outside this package
         * obtains one through listCreator.
         */
        ProvinceListCreator(ProfileContext profile) {
            this.profile = profile;
        }

        @Override
        public List<ProvinceArea> createList() {
            return new ArrayList<ProvinceArea>();
        }

        /**
         * Required by the list creator contract; delegates to createProvince, which ignores the
         * key.
         */
        @Override
        public Object createItem(String key, JSONObject json) {
            return createProvince(key, json);
        }

        public ProvinceArea createProvince(String key, JSONObject json) {
            return new ProvinceArea(profile, json);
        }
    }

    private List<ProvinceArea> provinces;

    ProvinceListResponse(ProfileContext profile, int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(profile, statusCode, headers, body);
    }

    public List<ProvinceArea> getProvinces() {
        // Parsed and sorted only on the first call, from the data key "list"; with no data object
        // null comes back and the next call tries again.
        if (this.provinces == null) {
            JSONObject data = this.getData();
            if (data != null) {
                this.provinces = JsonHelper.parseList(data.optJSONArray("list"), listCreator(this.getProfile()));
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
}
