/*
 * Parses a ping answer into a JSONObject once, at construction, and exposes its fields with
 * fallbacks. A null body yields an empty object, so the getters return their fallbacks. A body
 * that fails to parse leaves json null, and the error is logged only when the status counts as
 * successful. With the error-text constructor no JSON is kept, and getMaintenance then tries the
 * error text instead.
 */
package com.zenvitor.android.common.rest.response;

import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponsePing extends ResponseJson {
    private JSONObject json;
    private List<Endpoint.EndpointMeta> endpoints;

    public ResponsePing(int statusCode, String errorBody) {
        super(statusCode, errorBody);
    }

    public ResponsePing(int statusCode, Map<String, List<String>> headers, byte[] body){
        super(statusCode, headers, body);
        if (body != null) {
            try {
                json = parseJson(body);
            } catch (Exception e) {
                if (isSuccessful(statusCode))
                    LogWriter.logException(e);
            }
        } else {
            try {
                json = new JSONObject();
            } catch (Exception e) {
                if (isSuccessful(statusCode))
                    LogWriter.logException(e);
            }
        }
    }

    public int getCompatibilities(){
        return json != null ? json.optInt("compatibilities", 0) : 0;
    }

    public int getFlags(){
        return json != null ? json.optInt("flags", 0) : 0;
    }

    public String getLinksMarker(){
        // optString without a fallback also gives "" when the key is missing.
        return json != null ? json.optString("linksMarker") : "";
    }

    public List<Endpoint.EndpointMeta> getEndpoints(){
        if (endpoints == null){
            // Parsed once and cached, but only when an "endpoints" array exists. Otherwise null is
            // returned and the lookup is repeated on the next call.
            JSONArray jsonArr = json != null ? json.optJSONArray("endpoints") : null;
            if (jsonArr != null)
                endpoints = JsonHelper.parseList(jsonArr, Endpoint.metaCreator);
        }
        return endpoints;
    }

    /**
     * The rule under "maintenance", or null when the answer has none. An error answer carries it
     * in its error text.
     */
    public MaintenanceRule getMaintenance() {
        JSONObject source = json;
        if (source == null && getErrorBody() != null)
            source = parseErrorJson(getErrorBody());
        JSONObject jsonRule = source != null ? source.optJSONObject("maintenance") : null;
        return jsonRule != null ? new MaintenanceRule(jsonRule) : null;
    }

    /**
     * Returns null instead of throwing when the error text is not a JSON object.
     */
    private static JSONObject parseErrorJson(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
