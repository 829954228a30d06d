/*
 * Pairs one place bean with a list of per-city host groups, and converts the pair to and from JSON
 * under the keys "popularCountry" and "list". Values live in two member objects bound to this
 * ProfileBase, and the accessors read and write through those members. Parsing builds an empty
 * instance first and then fills both members with setters. Serialising runs the same path in
 * reverse: the bean's toJson, then each list entry's toJson.
 */
package com.zenvitor.android.entities.tpdata.bean;

import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.tpdata.MemberPopCountryDetailHost;
import com.zenvitor.android.entities.tpdata.MemberPopularCountryDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularCountryDetailBase extends ProfileBase {
    /**
     * Each prototype is built from a property key and a default value: a fresh empty bean, or an
     * immutable empty list.
     */
    private static final PropertyPrototype<PopularCountryBean> POPULARCOUNTRY = new PropertyPrototype<PopularCountryBean>("popularCountry", new PopularCountryBean());
    private static final PropertyPrototype<List<PopularCountryDetailHostBase>> LIST = new PropertyPrototype<List<PopularCountryDetailHostBase>>("list", Collections.<PopularCountryDetailHostBase>emptyList());

    /**
     * Both members are created with this instance, so the values are held through this profile.
     */
    private MemberPopularCountryDetail popularCountry = new MemberPopularCountryDetail(POPULARCOUNTRY, this);

    private MemberPopCountryDetailHost list = new MemberPopCountryDetailHost(LIST, this);

    /**
     * Starts the base profile from an empty JSON object.
     */
    public PopularCountryDetailBase() {
        this(new JSONObject());
    }

    public PopularCountryDetailBase(JSONObject jobjBase) {
        super(jobjBase);
    }

    /**
     * Gives the same output as toJSONObject below.
     */
    public JSONObject toJson()  throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("popularCountry", getPopularCountry().toJson());
        jsonObject.put("list", getListJson());
        return jsonObject;
    }

    public static PopularCountryDetailBase fromJson(String sJobj) throws JSONException {
        JSONObject jobjMember = new JSONObject(sJobj);
        return fromJson(jobjMember);
    }

    /**
     * The incoming object is not passed to the ProfileBase constructor; only the "popularCountry"
     * and "list" entries are read into the members.
     */
    public static PopularCountryDetailBase fromJson(JSONObject jobjMember) {
        PopularCountryDetailBase p = new PopularCountryDetailBase();

        PopularCountryBean pcb = PopularCountryBean.fromJson(jobjMember.optJSONObject("popularCountry"));
        p.setPopularCountry(pcb);

        // Null when "list" is absent, so the stored list can be null rather than empty.
        List<PopularCountryDetailHostBase> data = getListFromJson(jobjMember.optJSONArray("list"));
        p.setList(data);
        return p;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("popularCountry", getPopularCountry().toJson());
        jsonObject.put("list", getListJson());
        return jsonObject;
    }

    public void setPopularCountry(PopularCountryBean pcb){
        popularCountry.set(pcb);
    }

    public PopularCountryBean getPopularCountry(){
        return  popularCountry.get();
    }

    public void setList(List<PopularCountryDetailHostBase> list) {
        this.list.set(list);
    }

    public List<PopularCountryDetailHostBase> getBaseList() {
        // The raw cast adapts the member's stored value to the typed list.
        return (List) this.list.get();
    }

    /**
     * Returns an empty array for a null or empty list and skips null entries; for example, [a,
     * null, b] gives a two-element array.
     */
    private JSONArray getListJson() throws JSONException {
        List<PopularCountryDetailHostBase> list = getBaseList();
        JSONArray arr = new JSONArray();
        if (list == null || list.size() <= 0)
            return arr;
        for (int i = 0, ii = list.size(); i < ii; i++) {
            PopularCountryDetailHostBase detailHostBase = list.get(i);
            if (detailHostBase == null)
                continue;
            arr.put(detailHostBase.toJson());
        }
        return arr;
    }

    /**
     * Returns null for a null array but an empty list for an empty one. An element that is not a
     * JSON object throws JSONException, which is printed and skipped, so [obj, 5, obj] yields two
     * entries.
     */
    private static List<PopularCountryDetailHostBase> getListFromJson(JSONArray jsonArray){
        List<PopularCountryDetailHostBase> list = null;
        if(jsonArray != null){
            list = new ArrayList<>();
            for(int i = 0, ii = jsonArray.length(); i < ii; i++){
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject == null)
                        continue;
                    PopularCountryDetailHostBase detailHostBase = PopularCountryDetailHostBase.fromJson(jsonObject);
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

}
