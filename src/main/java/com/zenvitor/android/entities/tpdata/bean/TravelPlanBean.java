/*
 * Holds one travel plan as string fields: the destination country, province and city, departure
 * and arrival dates, status and services. It converts the plan to and from org.json objects. The
 * date fields use camelCase names, but their JSON keys are "departure_date" and "arrival_date".
 * The id and destination getters clean null or "null" values. The date, status and services
 * getters return what is stored as it is.
 */
package com.zenvitor.android.entities.tpdata.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelPlanBean {

    public TravelPlanBean(){

    }

    public String id = "";

    public String going_to_country = "";

    public String going_to_province = "";

    public String going_to_city = "";

    public String departureDate = "";

    public String arrivalDate = "";

    public String status = "";

    public String services = "";


    /**
     * Writes raw fields; org.json's put drops a key whose field is null.
     */
    public JSONObject toJson()  throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("going_to_country", going_to_country);
        jsonObject.put("going_to_province", going_to_province);
        jsonObject.put("going_to_city", going_to_city);
        jsonObject.put("departure_date",departureDate);
        jsonObject.put("arrival_date", arrivalDate);
        jsonObject.put("status", status);
        jsonObject.put("services", services);
        return jsonObject;
    }


    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static TravelPlanBean fromJson(String sJobj) throws JSONException {
        JSONObject jobjMember = new JSONObject(sJobj);
        return fromJson(jobjMember);
    }

    /**
     * id, country and province use plain optString, so a JSON null arrives as "null" and is
     * cleared later by the getters. The other five keys go through optStringSavely and arrive as
     * "" already.
     */
    public static TravelPlanBean fromJson(JSONObject jobjMember) {
        TravelPlanBean tpb = new TravelPlanBean();
        tpb.id = jobjMember.optString("id");
        tpb.going_to_country = jobjMember.optString("going_to_country");
        tpb.going_to_province = jobjMember.optString("going_to_province");
        tpb.going_to_city = optStringSavely(jobjMember, "going_to_city");
        tpb.departureDate = optStringSavely(jobjMember, "departure_date");
        tpb.arrivalDate = optStringSavely(jobjMember, "arrival_date");
        tpb.status = optStringSavely(jobjMember, "status");
        tpb.services = optStringSavely(jobjMember, "services");

        return tpb;
    }

    /**
     * Returns "" for a null object, a missing key or a JSON null. For {"status": null}, optString
     * gives "null" and this turns it into "".
     */
    private static String optStringSavely(JSONObject jsonObject, String key) {
        String sres = "";
        if (jsonObject != null) {
            sres = jsonObject.optString(key);
            if ("null".equals(sres)) {
                sres = "";
            }
        }

        return sres;
    }

    /**
     * The getters for id and the three destination fields turn null or "null" into "" and store it
     * back.
     */
    public String getId() {
        if (id == null || id.equals("null")) {
            id = "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoingtoCountry() {
        if (going_to_country == null || going_to_country.equals("null")) {
            going_to_country = "";
        }
        return going_to_country;
    }

    public void setGoingtoCountry(String going_to_country) {
        this.going_to_country = going_to_country;
    }

    public String getGoingtoProvince() {
        if (going_to_province == null || going_to_province.equals("null")) {
            going_to_province = "";
        }
        return going_to_province;
    }

    public void setGoingtoProvince(String going_to_province) {
        this.going_to_province = going_to_province;
    }

    public String getGoingtoCity() {
        if (going_to_city == null || going_to_city.equals("null")) {
            going_to_city = "";
        }
        return going_to_city;
    }

    public void setGoingtoCity(String going_to_city) {
        this.going_to_city = going_to_city;
    }

    /**
     * No normalisation here: a null passed to the setter comes back as null.
     */
    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }
}
