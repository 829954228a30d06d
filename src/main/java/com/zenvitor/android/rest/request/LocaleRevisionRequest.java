/*
 * GET request for the interests list from a CDN config chosen by the alternate flag. The lng and
 * rev query parameters are fixed in the constructor, and the JSON reply is wrapped in a
 * JsonArrayResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.JsonArrayResponse;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LocaleRevisionRequest extends GetRequest {
    private final List<NameValuePair> params;
    private final boolean alternate;

    @Override
    protected Object createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, responseHeaders, data);
    }

    public LocaleRevisionRequest(ProfileSource profileSource, String logLang, boolean alternate) {
        super(profileSource);
        this.alternate = alternate;
        params = new ArrayList<NameValuePair>();
        addParameter(params, "lng", logLang);
        // The integer revision is read once here and turned into text, so a later change to the
        // revision does not affect a request that is already built. For a revision of 42, the
        // query gets rev=42.
        addParameter(params, "rev", String.valueOf(AppConfig.instance.getCdnRevInt()));
    }

    @Override
    public String getUrl() {
        return ((ProfileSource)getHPContext()).getCdnConfig(alternate).getInterestsUrl();
    }


    @Override
    protected List<NameValuePair> getParameters() {
        return params;
    }

    protected JsonArrayResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return new JsonArrayResponse(statusCode, responseHeaders, data);
    }
}
