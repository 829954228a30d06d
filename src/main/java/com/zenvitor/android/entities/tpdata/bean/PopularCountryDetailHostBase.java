/*
 * Pairs a city bean with a list of host profiles, and converts the pair to and from JSON under the
 * keys "city" and "hostList". As in the country-level type, values are held through member objects
 * bound to this ProfileBase. fromJson starts from an empty instance and fills both members with
 * setters. toJson calls each host's own toJson.
 */
package com.zenvitor.android.entities.tpdata.bean;

import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.tpdata.MemberManageHost;
import com.zenvitor.android.entities.tpdata.MemberPopularCountryDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularCountryDetailHostBase extends ProfileBase {
    /**
     * Prototypes pair each key with its default: a fresh empty city bean, or an immutable empty
     * host list.
     */
    private static final PropertyPrototype<PopularCountryBean> CITY = new PropertyPrototype<PopularCountryBean>("city", new PopularCountryBean());
    private static final PropertyPrototype<List<HostProfileData>> HOSTLIST = new PropertyPrototype<List<HostProfileData>>("hostList", Collections.<HostProfileData>emptyList());

    private MemberPopularCountryDetail city = new MemberPopularCountryDetail(CITY, this);

    private MemberManageHost hostList = new MemberManageHost(HOSTLIST, this);

    public PopularCountryDetailHostBase() {
        this(new JSONObject());
    }

    public PopularCountryDetailHostBase(JSONObject jobjBase) {
        super(jobjBase);
    }

    /**
     * Output keys match those read by fromJson, so output from toJson can be parsed back.
     */
    public JSONObject toJson()  throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("city", getCity().toJson());
        jsonObject.put("hostList", getListJson());
        return jsonObject;
    }

    /**
     * The city bean is parsed from whatever optJSONObject returns for "city".
     */
    public static PopularCountryDetailHostBase fromJson(JSONObject jobjMember) {
        PopularCountryDetailHostBase p = new PopularCountryDetailHostBase();

        PopularCountryBean pcb = PopularCountryBean.fromJson(jobjMember.optJSONObject("city"));
        p.setCity(pcb);

        // Null when "hostList" is absent, so getHostList can return null.
        List<HostProfileData> data = getListFromJson(jobjMember.optJSONArray("hostList"));
        p.setHostList(data);
        return p;
    }

    /**
     * Returns an empty array for a null or empty host list and skips null hosts.
     */
    private JSONArray getListJson() throws JSONException {
        List<HostProfileData> list = getHostList();
        JSONArray arr = new JSONArray();
        if (list == null || list.size() <= 0)
            return arr;
        for (int i = 0, ii = list.size(); i < ii; i++) {
            HostProfileData detailHostBase = list.get(i);
            if (detailHostBase == null)
                continue;
            arr.put(detailHostBase.toJson());
        }
        return arr;
    }

    /**
     * Gives null for a null array and an empty list for an empty one. Non-object elements raise
     * JSONException and are printed and dropped; nulls from HostProfileData.fromJson are dropped
     * too.
     */
    private static List<HostProfileData> getListFromJson(JSONArray jsonArray){
        List<HostProfileData> list = null;
        if(jsonArray != null){
            list = new ArrayList<>();
            for(int i = 0, ii = jsonArray.length(); i < ii; i++){
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject == null)
                        continue;
                    HostProfileData detailHostBase = HostProfileData.fromJson(jsonObject);
                    if(detailHostBase == null)
                        continue;
                    list.add(detailHostBase);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public void setCity(PopularCountryBean city) {
        this.city.set(city);
    }

    public PopularCountryBean getCity() {
        return city.get();
    }

    public void setHostList(List<HostProfileData> hostList) {
        this.hostList.set(hostList);
    }

    public List<HostProfileData> getHostList() {
        // The raw cast turns the member's value into the typed host list.
        return (List) hostList.get();
    }
}
