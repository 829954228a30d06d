/*
 * Authenticated JSON POST to the attach-phone URL whose fluent setters each write one body field;
 * the reply is parsed into an AttachPhoneResponse. Headers extend AuthenticatedRequest's device ID
 * and Authorization with device, app version, UserId and Endpoint values taken from the profile
 * source.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.AttachPhoneResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PhoneVerifyRequest extends AuthenticatedRequest {
    public PhoneVerifyRequest(ProfileSource profileSource) {
        super(profileSource);
    }

    /**
     * Setters write into the shared body and return this so they chain; setting a field again
     * replaces its value.
     */
    public PhoneVerifyRequest setPhone(String phone_number) {
        putObject("phone", phone_number);
        return this;
    }

    public PhoneVerifyRequest setLocTime(String locTime) {
        putObject("locTime", locTime);
        return this;
    }

    /**
     * The int setters (countryCode, step, desiredError) store JSON numbers; the others store the
     * string passed, and a null one removes the key.
     */
    public PhoneVerifyRequest setCountryCode(int id) {
        putInt("countryCode", id);
        return this;
    }

    public PhoneVerifyRequest setCode2(String code) {
        putObject("code2", code);
        return this;
    }

    public PhoneVerifyRequest setStep(int id) {
        putInt("step", id);
        return this;
    }

    public PhoneVerifyRequest setMarker(String marker) {
        putObject("marker", marker);
        return this;
    }

    public PhoneVerifyRequest setVerifyCode(String verifyCode) {
        putObject("verifyCode", verifyCode);
        return this;
    }

    public PhoneVerifyRequest setVerifyToken(String verifyToken) {
        putObject("verifyToken", verifyToken);
        return this;
    }

    public PhoneVerifyRequest setDesiredError(int error) {
        putInt("desiredError", error);
        return this;
    }

    public PhoneVerifyRequest setLng(String lng) {
        putObject("lng", lng);
        return this;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        // The base list already has device ID and Authorization; these entries are added after
        // them.
        List<NameValuePair> headers = super.getHeaders();
        addDevice(headers);
        addAppVersion(headers);
        addParameter(headers, "UserId", ((ProfileSource) getHPContext()).getUserId());
        addParameter(headers, "Endpoint", ((ProfileSource) getHPContext()).getEndpoint());
        return headers;
    }

    /**
     * The URL is the account urls' attach-phone method.
     */
    @Override
    public String getUrl() {
        return ((ProfileSource) getHPContext()).getApiUrls().getAttachPhoneUrl();
    }

    protected AttachPhoneResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return AttachPhoneResponse.create(responseCode, headers, body);
    }

    /**
     * Raw-typed override that hands the buffered body to the typed parseResponse.
     */
    @Override
    protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }
}
