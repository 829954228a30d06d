/*
 * Holds one list entry of id, country, province, city and service strings and converts it to and
 * from org.json objects. It can be built by the JSONObject constructor or by fromJson, which read
 * the same five keys the same way. There are two writers: toJson copies the raw fields, while
 * toJSONObject goes through the getters, which replace null or the text "null" with "" and store
 * the result.
 */
package com.zenvitor.android.entities.tpdata.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageListBean {
    private String id, country, province, city, service;

    public ManageListBean() {
        this.id = "";
        this.country = "";
        this.province = "";
        this.city = "";
        this.service = "";
    }

    /**
     * A null jobj throws NullPointerException; missing keys read as "" through optString.
     */
    public ManageListBean(JSONObject jobj) {
        id = jobj.optString("id");
        country = jobj.optString("country");
        province = jobj.optString("province");
        city = jobj.optString("city");
        service = jobj.optString("service");
    }

    /**
     * Writes the raw fields, so a field set to null is left out of the output, since org.json
     * drops null values.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("id", id);
        jobj.put("country", country);
        jobj.put("province", province);
        jobj.put("service", service);
        jobj.put("city", city);
        return jobj;
    }

    public static ManageListBean fromJson(String jsonString) throws JSONException {
        JSONObject jobj = new JSONObject(jsonString);
        return fromJson(jobj);
    }

    public static ManageListBean fromJson(JSONObject jobj) {
        ManageListBean p = new ManageListBean();
        p.id = jobj.optString("id");
        p.country = jobj.optString("country");
        p.province = jobj.optString("province");
        p.city = jobj.optString("city");
        p.service = jobj.optString("service");
        return p;
    }

    /**
     * Each getter normalizes, so every key is present here with at least "". For example, a city
     * set to null is written as "city": "" and the field itself becomes "".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("id", getId());
        jObject.put("country", getCountry());
        jObject.put("province", getProvince());
        jObject.put("city", getCity());
        jObject.put("service", getService());
        return jObject;
    }

    public String getId() {
        if (id == null || id.equals("null")) {
            return id = "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry() {
        if (country == null || country.equals("null")) {
            return country = "";
        }
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        if (province == null || province.equals("null")) {
            return province = "";
        }
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        if (city == null || city.equals("null")) {
            return city = "";
        }
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getService() {
        if (service == null || service.equals("null")) {
            return service = "";
        }
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
