/*
 * Holds a travel request: destination and home selections, a bit set of requested services and a
 * co-travel count. Each service setter sets or clears one bit in flags, and getServiceCodes and
 * describeServices render the set bits as codes or labels. toJson writes the two selections as
 * nested JSON strings under "tr" and "hm", along with "serv" and "co". fromJson reads them back
 * and leaves missing keys at their defaults. isComplete requires both selections to have a
 * selected entry.
 */
package com.zenvitor.android.travel;

import com.zenvitor.android.common.help_classes.IConvert;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelRequest {

    public void setPlaceToStay(boolean enabled) {
        // enabled ORs the bit in and disabled ANDs with its complement. For example, flags 5 with
        // setPlaceToStay(false) gives 5 & ~1 = 4, and the other bits are kept.
        flags = enabled ? flags | 1 : flags & ~1;
    }

    public boolean isPlaceToStay() {
        return (flags & 1) == 1;
    }

    public void setMealTogether(boolean enabled) {
        flags = enabled ? flags | 2 : flags & ~2;
    }

    public boolean isMealTogether() {
        return (flags & 2) == 2;
    }

    public boolean isCoTraveling() {
        // Only the exact value 1 counts. companions is read straight from JSON in fromJson, so a
        // stored 2 reads as false.
        return companions == 1;
    }

    public void setCoTraveling(boolean enabled) {
        companions = enabled ? 1 : 0;
    }

    public void setTravelGuide(boolean enabled) {
        flags = enabled ? flags | 4 : flags & ~4;
    }

    public boolean isTravelGuide() {
        return (flags & 4) == 4;
    }

    public void setAdvice(boolean enabled) {
        flags = enabled ? flags | 8 : flags & ~8;
    }

    public boolean isAdvice() {
        return (flags & 8) == 8;
    }

    /**
     * Lists the values of the set bits in the order advice, place to stay, meal, guide, joined by
     * commas. For example, flags 13 (8+4+1) gives "8,1,4". The converter passes each code through
     * unchanged.
     */
    public String getServiceCodes() {
        List<String> codes = new ArrayList<>();
        if (isAdvice())
            codes.add(String.valueOf(8));
        if (isPlaceToStay())
            codes.add(String.valueOf(1));
        if (isMealTogether())
            codes.add(String.valueOf(2));
        if (isTravelGuide())
            codes.add(String.valueOf(4));
        return StringHelper.join(codes, new IConvert<String, String>() {
            @Override
            public String convert(String convert) {
                return convert;
            }
        }, ",").toString().trim();
    }

    public void setTravelLocation(TravelSelection location) {
        travelLocation = location;
    }

    public TravelSelection getTravelLocation() {
        return travelLocation;
    }

    public TravelSelection getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(TravelSelection location) {
        homeLocation = location;
    }

    private TravelSelection travelLocation;
    private TravelSelection homeLocation;
    // Service bits: 1 place to stay, 2 meal together, 4 travel guide, 8 advice
    private int flags = 0;
    /**
     * setCoTraveling stores only 1 or 0. fromJson copies "co" in as it is.
     */
    private int companions;

    /**
     * Selections are stored as JSON strings rather than nested objects, which is why fromJson
     * reads them with optString. A null selection is left out. An exception is logged, and
     * whatever was put before it is still returned.
     */
    public static String toJson(TravelRequest request) {
        JSONObject obj = new JSONObject();
        try {
            if(request.travelLocation != null) {
                obj.put("tr", TravelSelection.toJson(request.travelLocation));
            }
            if(request.homeLocation != null) {
                obj.put("hm", TravelSelection.toJson(request.homeLocation));
            }
            obj.put("serv", request.flags);
            obj.put("co", request.companions);
        } catch (JSONException e) {
            AppLogger.logUntaggedError(e);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return obj.toString();
    }

    /**
     * A missing "serv" or "co" reads as 0 through optInt. A parse failure is logged, and a default
     * or partly filled request is returned, never null.
     */
    public static TravelRequest fromJson(ProfileContext profile, String str) {
        TravelRequest req = new TravelRequest();
        try {
            JSONObject obj = new JSONObject(str);

            if(obj.has("tr"))
                req.travelLocation = TravelSelection.fromJson(profile, obj.optString("tr"));
            if(obj.has("hm"))
                req.homeLocation = TravelSelection.fromJson(profile, obj.optString("hm"));
            req.flags = obj.optInt("serv");
            req.companions = obj.optInt("co");
        } catch (JSONException e) {
            AppLogger.logUntaggedError(e);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return req;
    }

    /**
     * Both selections must be present and each must have a selected entry.
     */
    public boolean isComplete() {
        return  homeLocation != null && homeLocation.hasSelectedEntry()
                && travelLocation != null && travelLocation.hasSelectedEntry();
    }

    public String getTravelLabel() {
        // Expects travelLocation to be set; isComplete checks this together with the home
        // location.
        return travelLocation.getSelectedName();
    }

    public String getHomeLabel() {
        return homeLocation.getSelectedName();
    }

    /**
     * Labels follow bit order 1, 2, 4, 8, and the separator is added only after the first label.
     * For example, flags 9 gives "Place to stay | Advice", and flags 0 gives "empty".
     */
    public String describeServices() {
        StringBuilder sb = new StringBuilder();
        if(isPlaceToStay())
            sb.append("Place to stay");
        if(isMealTogether())
            sb.append(sb.length() > 0 ? " | " : "").append("Meal together");
        if(isTravelGuide())
            sb.append(sb.length() > 0 ? " | " : "").append("Being a travel guide");
        if(isAdvice())
            sb.append(sb.length() > 0 ? " | " : "").append("Advice");

        if(sb.length() == 0) {
            sb.append("empty");
        }

        return sb.toString();
    }
}
