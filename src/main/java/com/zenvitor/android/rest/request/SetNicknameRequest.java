/*
 * JSON POST that sends a nickname to the attach-nickname URL and parses the reply into a
 * UserSuggestionResponse. It extends JsonPostRequest directly rather than AuthenticatedRequest, so
 * it builds its own header set from the profile source: UserID, endpoint, authorization, app
 * version and device.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.UserSuggestionResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SetNicknameRequest extends JsonPostRequest {
    public SetNicknameRequest(ProfileSource profileSource, String nickname) {
        super(profileSource);
        // Written once at construction; a null nickname removes the key, so the body goes out
        // without it.
        putObject("nickname", nickname);
    }

    protected UserSuggestionResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new UserSuggestionResponse(responseCode, headers, body);
    }

    @Override
    protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }

    @Override
    public String getUrl() {
        return ((ProfileSource) getHPContext()).getApiUrls().getAttachNicknameUrl();
    }

    /**
     * Headers are appended in a fixed order to the base list; authorization comes from the profile
     * source on each call.
     */
    @Override
    public List<NameValuePair> getHeaders() {
        List<NameValuePair> headers = super.getHeaders();
        addUserID(headers, ((ProfileSource) getHPContext()).getUserId());
        addEndpoint(headers, ((ProfileSource) getHPContext()).getEndpoint());
        addAuthorization(headers, ((ProfileSource) getHPContext()).getAuthorization());

        addAppVersion(headers);
        addDevice(headers);
        return headers;
    }
}
