/*
 * Wraps one API request so it can run either as a Runnable, with start, success and error hooks,
 * or as a Callable that returns the response and lets exceptions propagate. Subclasses supply
 * request and may override buildInput, whose default null is passed straight to request.
 */
package com.zenvitor.android.servers.api_client;

import com.zenvitor.android.help_classes.AppLogger;

import java.util.concurrent.Callable;

public abstract class ApiTask<T, V> implements Runnable, Callable<T> {

    private final String name;

    public ApiTask(String name) {
        this.name = name;
    }

    protected abstract T request(V input) throws ApiException;

    protected V buildInput() {
        return null;
    }

    protected void onStart() {

    }

    protected void onSuccess(T response) {

    }

    protected void onError(ApiException e) {

    }

    @Override
    public final void run() {
        onStart();
        try {
            T response = request(buildInput());
            onSuccess(response);
        } catch (ApiException e) {
            onError(e);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            onError(ApiException.createNoConnection());
        }
    }

    @Override
    public T call() throws Exception {
        return request(buildInput());
    }
}
