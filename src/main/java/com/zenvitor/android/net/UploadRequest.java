/*
 * Builds a POST request for an upload. buildRequest sets a Content-Length header from the body's
 * reported length, then creates the request from the inherited headers, url and tag. If reading
 * the length throws, the error is logged and the header is not set.
 */
package com.zenvitor.android.net;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadRequest extends BaseRequestBuilder<UploadRequest> {
    public UploadRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        //添加Key,Value,ContentLength
        try {
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            NetLog.printStackTrace(e);
        }
        return RequestFactory.create(headers)
                .post(requestBody)
                .url(url)
                .tag(tag)
                .build();
    }
}
