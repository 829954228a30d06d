/*
 * The two parseResponse overrides forward to createResponse and createWithError, and getParams
 * adds an optional adminChannel pair to the subclass's parameters. execute returns whatever those
 * hooks produced, cast to T. The static helpers append name-value pairs to any collection a
 * subclass passes in, for device, version, endpoint and credential values.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.help_classes.DeviceType;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.request.AbstractRequest;
import com.zenvitor.android.controller.AccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A request of the app's servers, made for one access source (account, device or session) that
 * supplies urls and credentials. A success is turned into T by createResponse, an error status or
 * a failed connection by createWithError.
 */
public abstract class BaseRequest<T, V extends AccessSource> extends AbstractRequest {
    /**
     * Set once in the constructor; subclasses reach it through getHPContext.
     */
    private final V context;

    public BaseRequest(V context) {
        this.context = context;
    }

    public V getHPContext() {
        return context;
    }

    protected abstract Object createResponse(int responseCode, Map<String, List<String>> headers, InputStream body) throws IOException, JSONException;

    /**
     * Gives null unless a subclass builds an error response.
     */
    protected Object createWithError(int errorCode, String description) {
        return null;
    }

    /**
     * Form or query parameters; null sends none.
     */
    protected List<NameValuePair> getParameters() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object parseResponse(int statusCode, Map headers, InputStream stream) throws IOException, JSONException {
        // The headers map and the body stream are passed on as received; reading the stream is
        // left to createResponse.
        return createResponse(statusCode, headers, stream);
    }

    @Override
    protected Object parseResponse(int statusCode, String responseMessage) {
        return createWithError(statusCode, responseMessage);
    }

    /**
     * The admin channel sent with the parameters; null sends none.
     */
    protected Integer getAdminChannel() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = getParameters();
        Integer adminChannel = getAdminChannel();
        // Without an admin channel, the subclass's list is returned as it is, which may be null.
        if (adminChannel == null)
            return params;
        // The list is copied before adding, so a list the subclass keeps is not changed. Example:
        // parameters [a=1] with channel 3 give [a=1, adminChannel=3].
        List<NameValuePair> all = params != null ? new ArrayList<NameValuePair>(params) : new ArrayList<NameValuePair>();
        addParameter(all, "adminChannel", String.valueOf(adminChannel));
        return all;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T execute() throws IOException {
        // The cast is unchecked, so a hook result of another type only fails where the caller uses
        // it as T. A null from createWithError is returned as null.
        return (T) super.execute();
    }

    protected static void addParameter(Collection<NameValuePair> list, String name, String value) {
        list.add(new BasicNameValuePair(name, value));
    }

    protected static void addParameter(Collection<NameValuePair> list, String name, int value) {
        addParameter(list, name, String.valueOf(value));
    }

    protected static void addUserID(Collection<NameValuePair> headers, String userId) {
        addParameter(headers, "UserId", userId);
    }

    protected static void addEndpoint(Collection<NameValuePair> headers, String endpoint) {
        addParameter(headers, "Endpoint", endpoint);
    }

    protected static void addAuthorization(Collection<NameValuePair> headers, String authorization) {
        addParameter(headers, "Authorization", authorization);
    }

    protected static void addAppVersion(Collection<NameValuePair> headers) {
        addParameter(headers, "AppVersion", My.Application.getAppVersion());
    }

    protected static void addDevice(Collection<NameValuePair> headers) {
        // The device type is sent as its numeric flag, not as a name.
        addParameter(headers, "Device", String.valueOf(DeviceType.getDeviceFlag(My.Device.getDeviceType())));
    }

    protected static void addDeviceID(Collection<NameValuePair> headers) {
        addParameter(headers, "DeviceID", My.Device.getDeviceId());
    }

    protected static void addHPDeviceID(Collection<NameValuePair> headers) {
        // Adds the same DeviceID pair as addDeviceID.
        addDeviceID(headers);
    }

    protected static void addBundleIDAlternative(Collection<NameValuePair> headers) {
        addParameter(headers, "BundleID", My.Application.getBundleId());
    }

    /**
     * Lets the server pick the endpoint, for requests made before a profile has one.
     */
    protected static void addHeaderAutoEndpoint(Collection<NameValuePair> headers) {
        addParameter(headers, "Endpoint", "auto");
    }
}
