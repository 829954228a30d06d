/*
 * Parses the endpoint reply once in create, then reads server configuration and an optional user
 * profile from it. The JSON is assigned after construction, so only instances made by create have
 * it set.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.help_classes.config.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EndpointResponse extends ResponseJson {
    private JSONObject json;

    protected EndpointResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
    }

    public static EndpointResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        EndpointResponse response = new EndpointResponse(code, headers, body);
        // parseJson is called through the class, outside the constructor; a parse failure throws
        // from create and no instance is returned.
        response.json = EndpointResponse.parseJson(body);
        return response;
    }

    public ServerConfig getEndpointData() {
        return ServerConfig.fromJson(json.optJSONObject("endpointData"));
    }

    public ProfileDetails getUserProfile() {
        return json.has("userProfile") ? ProfileFactory.proxyFromJson(json.optJSONObject("userProfile")) : null;
    }
}
