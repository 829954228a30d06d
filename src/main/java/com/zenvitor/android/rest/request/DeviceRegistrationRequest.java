/*
 * Sends a device sign-in as a JSON POST to the account config's travel sign-in URL. The
 * constructor seeds the body, chained setters add email, password hash, authorization and user id,
 * and getHeaders extends the inherited headers. Both successful and error replies come back as
 * SignInResponse, which fetch() relies on when it casts the result of execute().
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.rest.ResponseFetcher;
import com.zenvitor.android.rest.response.SignInResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * JSON POST that always sends "device": 1. The setters return this so they can be chained. fetch()
 * returns the executed result cast to SignInResponse.
 */
public class DeviceRegistrationRequest extends JsonPostRequest implements ResponseFetcher {
    public DeviceRegistrationRequest(AccessSource source) {
        super(source);
        // Set in the constructor, so every instance carries this field even when no setter is
        // called.
        putInt("device", 1);
    }

    public DeviceRegistrationRequest setEmail(String value) {
        putObject("email", value);
        return this;
    }

    public DeviceRegistrationRequest setPasswordHash(String value) {
        putObject("passwordHash", value);
        return this;
    }

    public DeviceRegistrationRequest setAuthorization(String value) {
        putObject("authorization", value);
        return this;
    }

    public DeviceRegistrationRequest setUserId(String value) {
        putObject("userId", value);
        return this;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        // Starts from the inherited headers and appends to that same list, so the base headers are
        // kept and these two are added after them.
        List<NameValuePair> headers = super.getHeaders();

        addHPDeviceID(headers);
        addHeaderAutoEndpoint(headers);

        return headers;
    }

    @Override
    public String getUrl() {
        return getHPContext().getAccountConfig().getTravelSigninUrl();
    }

    @Override
    protected Object createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, responseHeaders, data);
    }

    protected SignInResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        // Headers are passed through to SignInResponse.create here, unlike the error path, which
        // has only the status code and the text.
        return SignInResponse.create(statusCode, responseHeaders, data);
    }

    /**
     * Error replies are wrapped in SignInResponse as well, matching the type that fetch() casts
     * to.
     */
    @Override
    protected SignInResponse createWithError(int statusCode, String data) {
        return parseError(statusCode, data);
    }

    @Override
    public SignInResponse fetch() throws IOException, JSONException {
        return (SignInResponse) super.execute();
    }

    protected SignInResponse parseError(int statusCode, String data) {
        return new SignInResponse(statusCode, data);
    }
}
