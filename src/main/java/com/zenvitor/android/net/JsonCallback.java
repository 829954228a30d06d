package com.zenvitor.android.net;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Parses the whole JSON body into the given class with Gson (an empty body gives null); without a
 * class the body string is passed on. Subclasses override one of the result methods: onResponse, onSuccess, onResult,
 * onFinish or onEnd. A failed request delivers null data with the response, if any.
 */
public class JsonCallback<T> extends BaseCallback {
    private final Class<T> clazz;

    public JsonCallback() {
        this(null);
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parseResponse(Response response) throws Exception {
        String body = response.body() == null ? null : response.body().string();
        if (clazz == null || body == null || body.length() == 0) {
            return clazz == null ? body : null;
        }
        return new Gson().fromJson(body, clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessRaw(Object data, Call call, Response response) {
        onResponse(false, (T) data, call.request(), response);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCacheSuccess(Object data, Call call, Response response) {
        onResponse(true, (T) data, call.request(), response);
    }

    @Override
    public void onFailure(Call call, Response response, Exception e) {
        super.onFailure(call, response, e);
        onResponse(false, null, call.request(), response);
    }

    public void onResponse(boolean isFromCache, T data, Request request, Response response) {
        onSuccess(isFromCache, data, request, response);
    }

    public void onSuccess(boolean isFromCache, T data, Request request, Response response) {
        onResult(isFromCache, data, request, response);
    }

    public void onResult(boolean isFromCache, T data, Request request, Response response) {
        onFinish(isFromCache, data, request, response);
    }

    public void onFinish(boolean isFromCache, T data, Request request, Response response) {
        onEnd(isFromCache, data, request, response);
    }

    public void onEnd(boolean isFromCache, T data, Request request, Response response) {
    }
}
