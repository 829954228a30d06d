/*
 * Pairs two optional strings that are read from and written to JSON under the keys "x" and "2x",
 * with a shared EMPTY instance whose setters ignore writes.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DualText implements JsonHelper.IJson {

    private String x;
    private String x2;

    /**
     * A null object yields an instance with both fields null; otherwise a missing key becomes an
     * empty string, and hasX and hasX2 treat both cases as absent.
     */
    static public DualText fromJson(JSONObject errorObject) {
        DualText errorInfo = new DualText();

        if (errorObject != null) {
            errorInfo.setX(errorObject.optString("x", ""));
            errorInfo.setX2(errorObject.optString("2x", ""));
        }

        return errorInfo;
    }

    /**
     * Both setters are no-ops, so the shared instance keeps null fields, isEmptyPair stays true,
     * and one caller cannot change it for the others.
     */
    public static final DualText EMPTY = new DualText() {
        @Override
        public void setX(String code) {

        }
        @Override
        public void setX2(String code) {

        }
    };


    public String getX() {
        return x;
    }

    public void setX(String eCode) {
        this.x = eCode;
    }

    public String getX2() {
        return x2;
    }

    public void setX2(String eCode) {
        this.x2 = eCode;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject errorObject = new JSONObject();

        // A null field is left out because JSONObject.put with a null value removes the key; any
        // exception is logged and the object built so far is returned.
        try {
            errorObject.put("x", getX());
            errorObject.put("2x", getX2());
        } catch (Exception err) {ApiLogger.log(err);}

        return errorObject;
    }

    public boolean hasX() {
        return !StringHelper.isEmpty((CharSequence) x);
    }

    public boolean hasX2() {
        return !StringHelper.isEmpty((CharSequence) x2);
    }

    public boolean isEmptyPair(){
        return !hasX() && !hasX2();
    }
}
