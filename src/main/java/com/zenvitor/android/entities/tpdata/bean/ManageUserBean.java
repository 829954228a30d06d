/*
 * Holds a user's profile fields as strings and converts them to and from org.json objects under
 * fixed snake_case keys. The fields are name, location parts, gender, birthday, last-online time,
 * avartar_url, time zone, online status, auth and VIP flags, and fluent language. Values come in
 * through the JSONObject constructor or the static fromJson pair, which read the same fifteen keys
 * with "" as fallback. They go out through toJson, which writes the raw fields, or toJSONObject,
 * which writes through the getters. Each getter replaces null or the text "null" with "" and
 * stores that back, so reading a field can change what toJson later writes.
 */
package com.zenvitor.android.entities.tpdata.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageUserBean {
    /**
     * These constants are the JSON key names used by the constructor, fromJson, toJson and
     * toJSONObject, so changing one changes the key in all four places.
     */
    private static final String ID = "id";
    private static final String FIRST_NAME = "first_name";
    private static final String COUNTRY = "country";
    private static final String PROVINCE = "province";
    private static final String CITY = "city";
    private static final String GENDER = "gender";
    private static final String LOCATION = "location";
    private static final String BIRTHDAY = "birthday";
    private static final String LAST_ONLINE = "last_online";
    private static final String AVARTAR_URL = "avartar_url";
    private static final String TIME_ZONE = "time_zone";
    private static final String ONLINE_STATUS = "online_status";
    private static final String AUTH_FLAG = "auth_flag";
    private static final String IS_VIP = "is_vip";
    private static final String FLUENT_LANG = "fluent_lang";

    /**
     * The fields have no initializer: after the no-argument constructor all are null until set or
     * read through a getter.
     */
    private String _id;
    private String _firstName;
    private String _country;
    private String _province;
    private String _city;
    private String _location;
    private String _gender;
    private String _birthday;
    private String _lastOnline;
    private String _avartarUrl;
    private String _timeZone;
    private String _onlineStatus;
    private String _authFlag;
    private String _isVip;
    private String _fluentLang;
    
	/**
	 * Leaves every field null. toJson on such an instance yields an empty object, since org.json
	 * drops null values, while toJSONObject yields all fifteen keys with "".
	 */
	public ManageUserBean() {

    }

    /**
     * Same reads as fromJson(JSONObject). A key holding JSON null still comes back from Android's
     * optString as the text "null", which the getters later turn into "". A null jObject throws
     * NullPointerException.
     */
    public ManageUserBean(JSONObject jObject) {
        _id = jObject.optString(ID, "");
        _firstName = jObject.optString(FIRST_NAME, "");
        _country = jObject.optString(COUNTRY, "");
        _province = jObject.optString(PROVINCE, "");
        _city = jObject.optString(CITY, "");
        _gender = jObject.optString(GENDER, "");
        _location = jObject.optString(LOCATION, "");
        _birthday = jObject.optString(BIRTHDAY, "");        
        _lastOnline = jObject.optString(LAST_ONLINE, "");
        _avartarUrl = jObject.optString(AVARTAR_URL, "");
        _timeZone = jObject.optString(TIME_ZONE, "");
        _onlineStatus = jObject.optString(ONLINE_STATUS, "");
        _authFlag = jObject.optString(AUTH_FLAG, "");
        _isVip = jObject.optString(IS_VIP, "");
        _fluentLang = jObject.optString(FLUENT_LANG, "");
    }

    /**
     * Writes the fields exactly as held, so a field still holding "null" is written as "null" and
     * a null field is omitted.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jobj = new JSONObject();

        jobj.put(ID, _id);
        jobj.put(FIRST_NAME, _firstName);
        jobj.put(COUNTRY, _country);
        jobj.put(PROVINCE, _province);
        jobj.put(CITY, _city);
        jobj.put(GENDER, _gender);
        jobj.put(LOCATION, _location);
        jobj.put(BIRTHDAY, _birthday);
        jobj.put(LAST_ONLINE, _lastOnline);
        jobj.put(AVARTAR_URL, _avartarUrl);
        jobj.put(TIME_ZONE, _timeZone);
        jobj.put(ONLINE_STATUS, _onlineStatus);
        jobj.put(AUTH_FLAG, _authFlag);
        jobj.put(IS_VIP, _isVip);
        jobj.put(FLUENT_LANG, _fluentLang);
        return jobj;
    }

    /**
     * Every value passes through its getter, so the output always has all fifteen keys and never
     * null or "null"; as a side effect this cleans the fields themselves.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put(ID, getId());
        jObject.put(FIRST_NAME, getFirstName());
        jObject.put(COUNTRY, getCountry());
        jObject.put(PROVINCE, getProvince());
        jObject.put(CITY, getCity());
        jObject.put(GENDER, getGender());
        jObject.put(LOCATION, getLocation());
        jObject.put(BIRTHDAY, getBirthday());
        jObject.put(LAST_ONLINE, getLastOnline());
        jObject.put(AVARTAR_URL, getAvartarUrl());
        jObject.put(TIME_ZONE, getTimeZone());
        jObject.put(ONLINE_STATUS, getOnlineStatus());
        jObject.put(AUTH_FLAG, getAuthFlag());
        jObject.put(IS_VIP, getIsVip());
        jObject.put(FLUENT_LANG, getFluentLang());

        return jObject;
    }

    /**
     * Throws JSONException when jsonString is not a JSON object; the JSONObject overload below
     * does not throw for a non-null argument.
     */
    public static ManageUserBean fromJson(String jsonString) throws JSONException {
        JSONObject jobj = new JSONObject(jsonString);
        return fromJson(jobj);
    }

    public static ManageUserBean fromJson(JSONObject jobj) {
        ManageUserBean p = new ManageUserBean();
        p._id = jobj.optString(ID, "");
        p._firstName = jobj.optString(FIRST_NAME, "");
        p._country = jobj.optString(COUNTRY, "");
        p._province = jobj.optString(PROVINCE, "");
        p._city = jobj.optString(CITY, "");
        p._gender = jobj.optString(GENDER, "");
        p._location = jobj.optString(LOCATION, "");
        p._birthday = jobj.optString(BIRTHDAY, "");        
        p._lastOnline = jobj.optString(LAST_ONLINE, "");
        p._avartarUrl = jobj.optString(AVARTAR_URL, "");
        p._timeZone = jobj.optString(TIME_ZONE, "");
        p._onlineStatus = jobj.optString(ONLINE_STATUS, "");
        p._authFlag = jobj.optString(AUTH_FLAG, "");
        p._isVip = jobj.optString(IS_VIP, "");
        p._fluentLang = jobj.optString(FLUENT_LANG, "");
        return p;
    }

    
    /**
     * Example: a parsed {"id": null} leaves _id as "null". The first getId call returns "" and
     * sets _id to "", so toJson then writes "id": "".
     */
    public String getId() {
        if (_id == null || _id.equals("null")) {
            _id = "";
        }
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getFirstName() {
        if (_firstName == null || _firstName.equals("null")) {
            _firstName = "";
        }
        return _firstName;
    }

    public void setFirstName(String _firstName) {
        this._firstName = _firstName;
    }

    public String getCountry() {
        if (_country == null || _country.equals("null")) {
            _country = "";
        }
        return _country;
    }

    public void setCountry(String _country) {
        this._country = _country;
    }

    public String getProvince() {
        if (_province == null || _province.equals("null")) {
            _province = "";
        }
        return _province;
    }

    public void setProvince(String _province) {
        this._province = _province;
    }

    /**
     * Without braces the if guards only the reset; the return runs in both cases, as in the braced
     * getters.
     */
    public String getCity() {
        if (_city == null || _city.equals("null"))
            _city = "";
        return _city;
    }

    public void setCity(String _city) {
        this._city = _city;
    }

    public String getLocation() {
        if (_location == null || _location.equals("null"))
            _location = "";
        return _location;
    }

    public void setLocation(String _location) {
        this._location = _location;
    }

    public String getBirthday() {
        if(_birthday == null || _birthday.equals("null"))
            _birthday = "";
        return _birthday;
    }

    public void setBirthday(String _birthday) {
        this._birthday = _birthday;
    }

    public String getGender() {
        if (_gender == null || _gender.equals("null"))
            _gender = "";
        return _gender;
    }

    public void setGender(String _gender) {
        this._gender = _gender;
    }

    /**
     * The last-online time is kept as text; no date parsing happens in this class.
     */
    public String getLastOnline() {
        if (_lastOnline == null || _lastOnline.equals("null"))
            _lastOnline = "";
        return _lastOnline;
    }

    public void setLastOnline(String _lastOnline) {
        this._lastOnline = _lastOnline;
    }

    /**
     * The URL text is returned unchanged apart from the null clean-up; nothing here checks its
     * form.
     */
    public String getAvartarUrl() {
        if (_avartarUrl == null || _avartarUrl.equals("null"))
            _avartarUrl = "";
        return _avartarUrl;
    }

    public void setAvartarUrl(String _avartarUrl) {
        this._avartarUrl = _avartarUrl;
    }

    public String getTimeZone() {
        if (_timeZone == null || _timeZone.equals("null"))
            _timeZone = "";
        return _timeZone;
    }

    public void setTimeZone(String _timeZone) {
        this._timeZone = _timeZone;
    }

    public String getOnlineStatus() {
        if (_onlineStatus == null || _onlineStatus.equals("null"))
            _onlineStatus = "";
        return _onlineStatus;
    }

    public void setOnlineStatus(String _onlineStatus) {
        this._onlineStatus = _onlineStatus;
    }


    public String getAuthFlag() {
        if (_authFlag == null || _authFlag.equals("null"))
            _authFlag = "";
        return _authFlag;
    }

    public void setAuthFlag(String _authFlag) {
        this._authFlag = _authFlag;
    }

    /**
     * Stays a string: whatever text the JSON held, other than "null", is passed through as-is
     * without conversion to a boolean.
     */
    public String getIsVip() {
        if (_isVip == null || _isVip.equals("null"))
            _isVip = "";
        return _isVip;
    }

    public void setIsVip(String _isVip) {
        this._isVip = _isVip;
    }

    public String getFluentLang() {
        if (_fluentLang == null || _fluentLang.equals("null")) {
            _fluentLang = "";
        }
        return _fluentLang;
    }

    /**
     * Setters store the input as given, including null or "null"; cleaning happens only on the
     * next getter call.
     */
    public void setFluentLang(String _fluentLang) {
        this._fluentLang = _fluentLang;
    }
}
