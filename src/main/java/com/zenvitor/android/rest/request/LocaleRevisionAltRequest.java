/*
 * GET request for the locale languages list from a CDN config chosen by the alternate flag. The
 * lng and rev query parameters are built once in the constructor, with rev taken from the app
 * config's category revision. The reply is wrapped in a JsonArrayBodyResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.JsonArrayBodyResponse;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LocaleRevisionAltRequest extends GetRequest {
    /**
     * Filled once in the constructor, and every getParameters call returns this same list.
     */
    private final List<NameValuePair> params;
    private final boolean alternate;

    @Override
    protected Object createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, responseHeaders, data);
    }

    public LocaleRevisionAltRequest(ProfileSource profileSource, String logLang, boolean alternate) {
        super(profileSource);
        this.alternate = alternate;
        params = new ArrayList<>();
        addParameter(params, "lng", logLang);
        addParameter(params, "rev", AppConfig.instance.getCdnRevCat());
    }

    @Override
    public String getUrl() {
        // The alternate flag picks which CDN config supplies the URL, so one class serves both
        // configs.
        return ((ProfileSource) getHPContext()).getCdnConfig(alternate).getLocLanguagesUrl();
    }


    @Override
    protected List<NameValuePair> getParameters() {
        return params;
    }

    protected JsonArrayBodyResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return new JsonArrayBodyResponse(statusCode, responseHeaders, data);
    }
}
