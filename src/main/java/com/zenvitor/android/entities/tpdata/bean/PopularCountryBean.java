/*
 * Holds one place record (image, id, district id, name, English name and code) as string fields,
 * and converts it to and from org.json objects and Android Parcels. Fields start as "", but
 * parsing can store the text "null" and unparcelling can store null. Each getter turns either of
 * those into "" before returning. The Parcel writer and the Parcel constructor must keep the same
 * field order.
 */
package com.zenvitor.android.entities.tpdata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularCountryBean
        implements Parcelable {
    public PopularCountryBean() {

    }

    /**
     * Public and mutable, so callers can bypass the getters and see raw null or "null" values.
     */
    public String image = "";

    public String id = "";

    public String district_id = "";

    public String name = "";

    public String name_en = "";

    public String code = "";


    /**
     * Writes the raw fields, not the getter results; org.json's put drops a key whose value is
     * null, so a null field is left out rather than written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("image", image);
        jsonObject.put("id", id);
        jsonObject.put("district_id", district_id);
        jsonObject.put("name", name);
        jsonObject.put("code", code);
        jsonObject.put("name_en", name_en);
        return jsonObject;
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static PopularCountryBean fromJson(String sJobj) throws JSONException {
        JSONObject jobjMember = new JSONObject(sJobj);
        return fromJson(jobjMember);
    }

    /**
     * Expects a non-null object. optString yields "" for a missing key and the text "null" for a
     * JSON null value, which the getters later clear.
     */
    public static PopularCountryBean fromJson(JSONObject jobjMember) {
        PopularCountryBean pcb = new PopularCountryBean();
        pcb.image = jobjMember.optString("image");
        pcb.id = jobjMember.optString("id");
        pcb.district_id = jobjMember.optString("district_id");
        pcb.name = jobjMember.optString("name");
        pcb.code = jobjMember.optString("code");
        pcb.name_en = jobjMember.optString("name_en");
        return pcb;
    }

    /**
     * Every getter here normalises null or "null" to "" and stores it back, so reading a field can
     * change it.
     */
    public String getImage() {
        if (image == null || image.equals("null"))
            image = "";
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        if (id == null || id.equals("null")) {
            id = "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrictId() {
        if (district_id == null || district_id.equals("null")) {
            district_id = "";
        }
        return district_id;
    }

    public void setDistrictId(String distr_id) {
        this.district_id = distr_id;
    }

    public String getName() {
        if (name == null || name.equals("null")) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        if (code == null || code.equals("null")) {
            code = "";
        }
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNameEn() {
        if (name_en == null || name_en.equals("null")) {
            name_en = "";
        }
        return name_en;
    }

    public void setNameEn(String nameEn) {
        this.name_en = nameEn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings in a fixed order that the Parcel constructor reads back one for one;
     * reordering either side swaps fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(id);
        dest.writeString(district_id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(name_en);
    }

    /**
     * readString can return null, which the getters turn into "".
     */
    protected PopularCountryBean(Parcel in) {
        image = in.readString();
        id = in.readString();
        district_id = in.readString();
        name = in.readString();
        code = in.readString();
        name_en = in.readString();
    }

    /**
     * Parcelable lookup point that rebuilds beans from a Parcel through the protected constructor.
     */
    public static final Creator<PopularCountryBean> CREATOR = new Creator<PopularCountryBean>() {
        @Override
        public PopularCountryBean createFromParcel(Parcel in) {
            return new PopularCountryBean(in);
        }

        @Override
        public PopularCountryBean[] newArray(int size) {
            return new PopularCountryBean[size];
        }
    };
}
