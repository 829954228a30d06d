/*
 * Reads a sign-in reply. create parses the body into a JSON object, while the constructor that
 * takes an error text uses an empty object, so every getter still works and returns its default.
 * Most getters read the object directly on each call, and only the error is cached.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ErrorResponse;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.help_classes.config.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInResponse extends ResponseJson {

    private JSONObject body;
    private ErrorResponse error;

    private SignInResponse(int responseCode, Map<String, List<String>> headers, byte[]  body) throws UnsupportedEncodingException, JSONException {
        super(responseCode, headers, body);
        this.body = parseJson(body);
    }

    public static SignInResponse create(int responseCode, Map<String, List<String>> headers, byte[]  body) throws UnsupportedEncodingException, JSONException{
        return new SignInResponse(responseCode, headers, body);
    }

    /**
     * Used when no body exists; on the empty object, optString, optInt and has give "", 0 and
     * false.
     */
    public SignInResponse(int responseCode, String error) {
        super(responseCode, error);
        this.body = new JSONObject();
    }

    /**
     * True when the server answered with a success status and no error text.
     */
    public boolean isOK() {
        return isSuccessful() && !withError();
    }

    /**
     * The rule under "maintenance" in the body, or in the error text of a failed reply; null when
     * there is none.
     */
    public MaintenanceRule getMaintenance() {
        JSONObject source = body;
        // The body is preferred. The error text is tried only when the body has no "maintenance"
        // key and some error text exists.
        if (!source.has("maintenance") && getErrorBody() != null) {
            try {
                source = new JSONObject(getErrorBody());
            } catch (JSONException e) {
                // Error text that is not JSON means there is no rule, not that the call failed.
                return null;
            }
        }
        JSONObject rule = source.optJSONObject("maintenance");
        return rule != null ? new MaintenanceRule(rule) : null;
    }

    public ErrorResponse getError() {
        if (error == null) {
            // A missing "err" key gives the shared ErrorResponse.EMPTY, and the result is cached
            // for later calls.
            if (body.has("err"))
                error = new ErrorResponse(body.optJSONObject("err"));
            else
                error = ErrorResponse.EMPTY;
        }
        return error;
    }

    public String getAuthorization() {
        // Missing keys give defaults: "" here, and 0 for revision and adminMode.
        return body.optString("authorization");
    }

    public int getRevision() {
        return body.optInt("revision");
    }

    public ProfileDetails getUserProfile() {
        // null when "userProfile" is absent.
        return body.has("userProfile") ? ProfileFactory.proxyFromJson(body.optJSONObject("userProfile")) : null;
    }

    public ServerConfig getEndpointData() {
        // null when "endpointData" is absent.
        return body.has("endpointData") ? ServerConfig.fromJson(body.optJSONObject("endpointData")) : null;
    }

    public int getAdminMode() {
        return body.optInt("adminMode", 0);
    }
}
