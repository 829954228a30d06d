/*
 * Describes one endpoint to ping, with its url, request parameters and timeout, and receives the
 * result through onPing.
 */
package com.zenvitor.android.common.tasks.ping;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponsePing;

import java.util.List;

public interface IPingEndpoint {
    String getUrl();

    List<NameValuePair> getParams();

    int getTimeout();

    /**
     * Whether the answer carries a body worth parsing.
     */
    boolean isBodyExpected();

    void onPing(ResponsePing responsePing);
}
