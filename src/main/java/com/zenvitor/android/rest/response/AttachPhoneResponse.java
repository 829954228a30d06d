/*
 * Parses a phone-attach reply into a JSON object at construction, then reads its error block, user
 * profile and user id on request. The error result is built once and cached, while the profile and
 * id are read fresh on each call.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.help_classes.attach_phone.PhoneVerifyResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachPhoneResponse extends ResponseJson {
    private PhoneVerifyResponse attachError;
    private JSONObject json;

    private AttachPhoneResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        json = parseJson(body);
    }

    /**
     * This is the only way to build an instance, since the constructor is private; parse
     * exceptions reach the caller from here.
     */
    public static AttachPhoneResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new AttachPhoneResponse(code, headers, body);
    }

    /**
     * Cached. With "err" present, setPhone receives the top-level "lastD" string, "" when absent;
     * otherwise the shared EMPTY is returned.
     */
    public PhoneVerifyResponse getAttachError() {
        if(attachError == null){
            if(json.has("err")) {
                // optJSONObject gives null when "err" is present but is not an object, and that
                // null is passed on to the wrapper as is.
                attachError = new PhoneVerifyResponse(json.optJSONObject("err"));
                attachError.setPhone(json.optString("lastD"));
            }
            else
                attachError = PhoneVerifyResponse.EMPTY;
        }
        return attachError;
    }

    public ProfileDetails getUserProfile() {
        // Null when the key is absent; a value that is not an object reaches proxyFromJson as
        // null.
        return json.has("userProfile") ? ProfileFactory.proxyFromJson(json.optJSONObject("userProfile")) : null;
    }

    public String getUserId() {
        // has is checked first so that an absent key yields null instead of the empty string that
        // optString gives.
        return json.has("userID") ? json.optString("userID") : null;
    }
}
