/*
 * JSON POST to the chat index URL with method=getnews in the query string. The body starts with an
 * admin flag and the Android platform value, and chained setters add count, language and skip. The
 * reply bytes go to NewsResponse.create.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.rest.response.NewsResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NewsRequest extends JsonPostRequest {
    @Override
    protected Object createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, responseHeaders, data);
    }

    public NewsRequest(ProfileSource profileSource) {
        super(profileSource);
        // The admin flag is read once at construction and stored as 1 or 0, so a later change in
        // admin status does not reach this request.
        putInt("show_admin", ((ProfileSource) getHPContext()).isAdmin() ? 1 : 0);
        putObject("devices", EntityTypes.Platform.ANDROID.value);
    }

    /**
     * Each setter writes into the shared JSON body and returns this, so a caller can chain
     * setCount, setLanguage and setSkip in any order before sending.
     */
    public NewsRequest setCount(int value) {
        putInt("count", value);
        return this;
    }

    public NewsRequest setLanguage(String value) {
        putObject("lng", value);
        return this;
    }

    public NewsRequest setSkip(int value) {
        putInt("skip", value);
        return this;
    }

    @Override
    public String getUrl() {
        return ((ProfileSource)getHPContext()).getChatConfig().getIndexUrl();
    }

    @Override
    protected List<NameValuePair> getParameters() {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("method", "getnews"));
        return result;
    }

    protected NewsResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return NewsResponse.create(statusCode, data);
    }

}
