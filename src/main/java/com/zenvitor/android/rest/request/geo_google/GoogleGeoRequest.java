/*
 * Builds the URL and query for each Google geo GET. Subclasses supply the path and set values
 * through setParameter, which keeps one value per name. Every reply or failure becomes a
 * ResponseGoogleGeo tagged with the api type, so the reader knows which host answered.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.request.GetRequest;
import com.zenvitor.android.rest.response.geo_google.GoogleGeoData;
import com.zenvitor.android.rest.response.geo_google.ResponseGoogleGeo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A GET of the Google Maps web API, sent to the host of the api type: Google, its China host, or
 * the account's primary server, which forwards the same path.
 */
abstract class GoogleGeoRequest extends GetRequest<ResponseGoogleGeo<GoogleGeoData>, ProfileSource> {
    private static final String GOOGLE_HOST = "https://maps.googleapis.com/";
    private static final String CHINA_HOST = "https://maps.google.cn/";

    private final EGeoApiType apiType;
    private final List<NameValuePair> parameters = new ArrayList<>();

    GoogleGeoRequest(ProfileSource source, EGeoApiType apiType) {
        super(source);
        this.apiType = apiType;
    }

    /**
     * The path below the host, such as "maps/api/geocode/json".
     */
    protected abstract String getPath();

    @Override
    public String getUrl() {
        String host;
        // A null apiType makes this switch throw NullPointerException. DEFAULT, and any value not
        // listed, takes the Google host.
        switch (apiType) {
            case CHINA:
                host = CHINA_HOST;
                break;
            case PROXY:
                host = getHPContext().getAccountConfig().getPrimaryUrl();
                // Adds the slash only when it is missing, so host and path always join with
                // exactly one slash.
                if (!host.endsWith("/"))
                    host += "/";
                break;
            default:
                host = GOOGLE_HOST;
        }
        return host + getPath();
    }

    protected void setParameter(String name, String value) {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked. Every earlier value with this name is removed before the new one is appended,
        // so a repeat call replaces the value instead of duplicating it.
        for (int i = parameters.size() - 1; i >= 0; i--) {
            if (parameters.get(i).getName().equals(name))
                parameters.remove(i);
        }
        addParameter(parameters, name, value);
    }

    public void setLocation(double latitude, double longitude) {
        // Locale.US keeps a dot as the decimal mark, and %f gives six decimals. For example, 48.5
        // and 2.25 become "48.500000,2.250000".
        setParameter("location", String.format(Locale.US, "%f,%f", latitude, longitude));
    }

    public void setLanguage(Locale locale) {
        // A null locale leaves any earlier language value in place.
        if (locale != null)
            setParameter("language", locale.toLanguageTag());
    }

    @Override
    protected List<NameValuePair> getParameters() {
        // Returns the live list itself, not a copy.
        return parameters;
    }

    @Override
    protected ResponseGoogleGeo<GoogleGeoData> createResponse(int responseCode, Map<String, List<String>> headerFields, byte[] body) {
        return new ResponseGoogleGeo<>(GoogleGeoData.class, responseCode, headerFields, body, apiType);
    }

    @Override
    protected Object createWithError(int errorCode, String description) {
        // On failure, headers and body are null and the description is dropped.
        return new ResponseGoogleGeo<>(GoogleGeoData.class, errorCode, null, null, apiType);
    }
}
