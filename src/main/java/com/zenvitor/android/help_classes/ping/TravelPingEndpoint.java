/*
 * Describes one ping request for the ping task. It builds the URL from the object returned by
 * endpoint.copy() and sends the app version and type as parameters. It asks for a response body
 * and gives a timeout value of 30000. When a response arrives, onPing writes the returned
 * compatibilities and endpoint list into that copied endpoint and keeps the flags and links
 * marker, which callers read afterwards through the getters.
 */
package com.zenvitor.android.help_classes.ping;

import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponsePing;
import com.zenvitor.android.common.tasks.ping.IPingEndpoint;

import java.util.ArrayList;
import java.util.List;

public class TravelPingEndpoint implements IPingEndpoint {
    private final String appVersion;
    private final int appType;
    private final Endpoint endpoint;
    private String serverMessage;
    private int serverStatus;


    public TravelPingEndpoint(Endpoint endpoint, String appVersion, int appType) {
        this.appVersion = appVersion;
        this.appType = appType;
        // onPing updates the object returned here, and getEndpoint hands out that same object.
        this.endpoint = endpoint.copy();
    }

    @Override
    public String getUrl() {
        return endpoint.getAddress() + "/Account/v3/TravelPing";
    }

    @Override
    public List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appversion", appVersion));
        params.add(new BasicNameValuePair("apptype", String.valueOf(appType)));
        return params;
    }


    @Override
    public int getTimeout() {
        return 30000;
    }

    @Override
    public boolean isBodyExpected() {
        return true;
    }

    @Override
    public void onPing(ResponsePing response) {
        endpoint.setCompatibilities(response.getCompatibilities());
        endpoint.setEndpoints(response.getEndpoints());
        // The flags become the server status and the links marker becomes the server message;
        // until onPing runs they stay 0 and null.
        serverStatus = response.getFlags();
        serverMessage = response.getLinksMarker();
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public int getServerStatus() {
        return serverStatus;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}
