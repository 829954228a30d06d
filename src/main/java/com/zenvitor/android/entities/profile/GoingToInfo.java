/*
 * Holds one destination (country, province and city) with its record id and user id, read from and
 * written to a flat JSON object. The constructor is private, so fromJson is the only way to build
 * an entry. toJObject writes back the same five keys, so an entry parsed by fromJson serializes to
 * a JSON object with the same key names.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.chat.model.TravelPlan;

import org.json.JSONException;
import org.json.JSONObject;

public class GoingToInfo extends TravelPlan {
    private String id;     //ID записи
    private String userId;
    private String goingToCountry;
    private String goingToProvince;
    private String goingToCity;

    //region Readers
    private GoingToInfo(){
        super();
    }

    @Override
    public JSONObject toJObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", userId);
        jsonObject.put("id", id);
        jsonObject.put("going_to_country", goingToCountry);
        jsonObject.put("going_to_province", goingToProvince);
        jsonObject.put("going_to_city", goingToCity);
        return jsonObject;
    }

    public static GoingToInfo fromJson(JSONObject item){
        GoingToInfo entry = new GoingToInfo();
        // optString with a "" fallback turns a missing key into an empty string. No field is null
        // after parsing, so toJObject writes all five keys.
        entry.userId = item.optString("user_id","");
        entry.id = item.optString("id","");
        entry.goingToCountry = item.optString("going_to_country","");
        entry.goingToProvince = item.optString("going_to_province","");
        entry.goingToCity = item.optString("going_to_city","");
        return entry;
    }
    //endregion

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getGoingToCountry() {
        return goingToCountry;
    }

    @Override
    public String getGoingToProvince() {
        return goingToProvince;
    }

    @Override
    public String getGoingToCity() {
        return goingToCity;
    }
}
