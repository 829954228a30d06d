/*
 * Describes a plain address to ping, with no request parameters, a fixed timeout of 8000, no
 * response body expected and nothing done with the ping response. Two shared instances point at
 * public sites.
 */
package com.zenvitor.android.common.tasks.ping;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponsePing;

import java.util.ArrayList;
import java.util.List;

public class InternetEndpointWrapper implements IPingEndpoint {

    public final static InternetEndpointWrapper GOOGLE_ENDPOINT = new InternetEndpointWrapper("https://www.google.com");
    public final static InternetEndpointWrapper BAIDU_ENDPOINT = new InternetEndpointWrapper("http://baidu.com");

    private final String url;

    public InternetEndpointWrapper(String url){
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public List<NameValuePair> getParams() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void onPing(ResponsePing responsePing) {

    }

    @Override
    public int getTimeout() {
        return 8000;
    }

    @Override
    public boolean isBodyExpected() {
        return false;
    }
}
