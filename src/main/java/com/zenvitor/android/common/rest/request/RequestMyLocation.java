/*
 * Asks a fixed public IP-geolocation JSON endpoint for the device's location with a plain GET,
 * with no params. The raw body is wrapped in ResponseMyLocation, whose getLocationInfo turns the
 * JSON into a LocationInfo only when it is called.
 */
package com.zenvitor.android.common.rest.request;

import com.zenvitor.android.common.help_classes.location.ManagerLocation;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RequestMyLocation extends RequestJson {

    public static class ResponseMyLocation extends ResponseJson {
        protected ResponseMyLocation(int statusCode, Map<String, List<String>> headers, byte[] body) {
            super(statusCode, headers, body);
        }

        /**
         * Parses the body again on each call and returns a new LocationInfo, or null if either
         * parsing or building the LocationInfo throws.
         */
        public ManagerLocation.LocationWeb.LocationInfo getLocationInfo() {
            ManagerLocation.LocationWeb.LocationInfo web = null;
            try {
                web = new ManagerLocation.LocationWeb.LocationInfo(getJsonObject());
            } catch (Exception e) {
                // Unparsable body: no location info
            }
            return web;
        }
    }

    @Override
    protected Object parseResponse(int statusCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(statusCode, headers, body);
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return "http://ip-api.com/json";
    }

    @Override
    public List<NameValuePair> getHeaders() {
        // Returns null rather than extending the base headers the way the other requests do.
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    protected ResponseMyLocation buildResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new ResponseMyLocation(statusCode, headers, body);
    }
}
