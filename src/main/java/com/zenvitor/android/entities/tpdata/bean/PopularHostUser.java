/*
 * Joins three parts under the keys "user", "host" and "city": a user bean, a host listing bean and
 * a place bean. It serves IManageData by passing each call to one part. User details such as name,
 * birthday and status come from the user bean. getId, getCountry, getProvince, getCity and
 * getService come from the host listing bean. Place id, district and names come from the city
 * bean. Parsing fills all three parts through setters on an empty instance, and toJson writes the
 * same keys back.
 */
package com.zenvitor.android.entities.tpdata.bean;

import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.tpdata.MemberListBean;
import com.zenvitor.android.entities.tpdata.MemberPopularCountryDetail;
import com.zenvitor.android.entities.tpdata.MemberUserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularHostUser extends ProfileBase implements IManageData {
    /**
     * Defaults are fresh empty beans, one per key.
     */
    private static final PropertyPrototype<ManageUserBean> USER = new PropertyPrototype<ManageUserBean>("user", new ManageUserBean());
    private static final PropertyPrototype<ManageListBean> HOST = new PropertyPrototype<ManageListBean>("host", new ManageListBean());
    private static final PropertyPrototype<PopularCountryBean> CITY = new PropertyPrototype<PopularCountryBean>("city", new PopularCountryBean());

    private MemberListBean host = new MemberListBean(HOST, this);
    private MemberUserBean user = new MemberUserBean(USER, this);
    private MemberPopularCountryDetail city = new MemberPopularCountryDetail(CITY, this);

    public PopularHostUser() {
        this(new JSONObject());
    }

    /**
     * Private, so outside code gets instances only through the no-argument constructor or
     * fromJson.
     */
    private PopularHostUser(JSONObject jobjBase) {
        super(jobjBase);
    }

    /**
     * Needs all three parts to be non-null, since each one's toJson is called directly.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user", getUserBean().toJson());
        jsonObject.put("host", getListBean().toJson());
        jsonObject.put("city", getCityBean().toJson());
        return jsonObject;
    }

    public static PopularHostUser fromJson(String sJobj) throws JSONException {
        JSONObject jobjMember = new JSONObject(sJobj);
        return fromJson(jobjMember);
    }

    /**
     * Returns null for a null object. Missing "host" or "user" entries reach the bean constructors
     * as null from optJSONObject.
     */
    public static PopularHostUser fromJson(JSONObject jobjMember) {
        if (jobjMember != null) {
            PopularHostUser hlb = new PopularHostUser();
            hlb.setListBean(new ManageListBean(jobjMember.optJSONObject("host")));
            hlb.setUserBean(new ManageUserBean(jobjMember.optJSONObject("user")));
            hlb.setCityBean(PopularCountryBean.fromJson(jobjMember.optJSONObject("city")));
            return hlb;
        }
        return null;
    }

    public ManageListBean getListBean() {
        return host.get();
    }

    public void setListBean(ManageListBean value) {
        host.set(value);
    }

    public ManageUserBean getUserBean() {
        return user.get();
    }

    public void setUserBean(ManageUserBean user) {
        this.user.set(user);
    }

    public PopularCountryBean getCityBean() {
        return city.get();
    }

    public void setCityBean(PopularCountryBean city) {
        this.city.set(city);
    }

    /**
     * Overrides from here to getFluentLang read the user bean.
     */
    @Override
    public String getFirstName() {
        return getUserBean().getFirstName();
    }

    /**
     * The user's id, as distinct from getId, which gives the host listing id.
     */
    @Override
    public String getUserId(){
        return getUserBean().getId();
    }

    @Override
    public String getUCountry(){
        return getUserBean().getCountry();
    }

    @Override
    public String getUProvince(){
        return getUserBean().getProvince();
    }

    @Override
    public String getUCity(){
        return getUserBean().getCity();
    }

    @Override
    public String getLocation(){
        return getUserBean().getLocation();
    }

    @Override
    public String getBirthday(){
        return getUserBean().getBirthday();
    }

    @Override
    public String getGender(){
        return getUserBean().getGender();
    }

    @Override
    public String getLastOnline(){
        return getUserBean().getLastOnline();
    }

    @Override
    public String getAvartarUrl(){
        return getUserBean().getAvartarUrl();
    }

    @Override
    public String getTimeZone(){
        return getUserBean().getTimeZone();
    }

    @Override
    public String getOnlineStatus(){
        return getUserBean().getOnlineStatus();
    }

    @Override
    public String getAuthFlag(){
        return getUserBean().getAuthFlag();
    }

    @Override
    public String getIsVip(){
        return getUserBean().getIsVip();
    }

    @Override
    public String getFluentLang(){
        return getUserBean().getFluentLang();
    }

    /**
     * Listing id from the host bean, not the user id.
     */
    @Override
    public String getId(){
        return getListBean().getId();
    }

    @Override
    public String getCountry(){
        return getListBean().getCountry();
    }

    @Override
    public String getProvince(){
        return getListBean().getProvince();
    }

    /**
     * The host listing's city; the place bean's values come from getCityId, getName and getNameEN
     * instead.
     */
    @Override
    public String getCity(){
        return getListBean().getCity();
    }

    @Override
    public String getService(){
        return getListBean().getService();
    }

    /**
     * Id of the place bean, normalised to "" by its getter.
     */
    public String getCityId(){
        return getCityBean().getId();
    }

    public String getDistrictId() {
        return getCityBean().getDistrictId();
    }

    public String getName(){
        return getCityBean().getName();
    }

    public String getNameEN(){
        return getCityBean().getNameEn();
    }


}
