/*
 * Pairs a type string with a MomentsFilterEntry and converts the pair to and from JSON.
 */
package com.zenvitor.android.help_classes.json;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.MomentsFilterEntry;

import org.json.JSONObject;

public class TypedParams {

    private MomentsFilterEntry params;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParams(MomentsFilterEntry params) {
        this.params = params;
    }

    public MomentsFilterEntry getParams() {
        // Creates and stores an empty entry when none is set, so toJson always writes "params".
        if (params == null)
            params = MomentsFilterEntry.createEmpty();
        return params;
    }

    public static String toJson(TypedParams typedParams) {
        JSONObject jroot = new JSONObject();
        try {
            jroot.put("params", typedParams.getParams().toJObject());
            // A null type leaves the "type" key out, because org.json's put drops null values.
            jroot.put("type", typedParams.getType());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return jroot.toString();
    }

    public static TypedParams fromJson(String json) {
        TypedParams typedParams = new TypedParams();
        try {
            JSONObject jroot = new JSONObject(json);
            typedParams.params = MomentsFilterEntry.fromJson(jroot.optJSONObject("params"));
            // optString returns "" when "type" is missing.
            typedParams.type = jroot.optString("type");
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return typedParams;
    }
}
