package com.zenvitor.android.net;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the result of a request. parseResponse runs on the network thread, the other methods
 * on the main thread.
 */
public abstract class BaseCallback {

    public abstract Object parseResponse(Response response) throws Exception;

    public abstract void onSuccessRaw(Object data, Call call, Response response);

    /**
     * Called with data parsed from a cached body, before the network answers.
     */
    public void onCacheSuccess(Object data, Call call, Response response) {
        onSuccessRaw(data, call, response);
    }

    /**
     * response is null when no answer arrived.
     */
    public void onFailure(Call call, Response response, Exception e) {
        if (e != null) {
            NetLog.printStackTrace(e);
        }
    }
}
