package com.zenvitor.android.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and url and the status code of its response.
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(NetLog.TAG, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(NetLog.TAG, response.code() + " " + request.url());
        return response;
    }
}
