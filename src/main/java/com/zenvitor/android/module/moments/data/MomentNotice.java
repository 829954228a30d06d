/*
 * Reads a notice's nested "moment" object and exposes its "uname" and "type" through IMomentTag.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.module.moments.contracts.IMomentTag;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentNotice extends JsonEntry implements IMomentTag {

    public MomentNotice(JSONObject json) throws JSONException {
        // Throws JSONException when "moment" is missing or is not an object.
        super(json.getJSONObject("moment"));
    }

    @Override
    public String getName() {
        return getString("uname");
    }

    @Override
    public int getCount() {
        return getInt("type");
    }

}
