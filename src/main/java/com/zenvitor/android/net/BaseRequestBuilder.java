/*
 * Fluent setters store the request's settings and return the concrete builder type through self(),
 * so chained calls keep subclass methods. execute merges the manager's shared headers and form
 * fields, builds the form body and cache key, and lets the subclass wrap the body in buildRequest.
 * It then enqueues the request on the shared client, or on a copy when timeouts differ.
 * parseResponse runs off the handler, and only the final callback methods are posted to the
 * manager's handler. The static body cache is shared by every builder instance.
 */
package com.zenvitor.android.net;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Collects url, tag, headers and form fields of one request and sends it with the shared client.
 * The common headers and params of HttpClientManager are added when the request is sent.
 * Successful bodies are kept in memory under the cache key unless the mode is NO_CACHE; with
 * FIRST_CACHE_THEN_REQUEST a kept body is delivered first, then the network answer.
 */
public abstract class BaseRequestBuilder<R extends BaseRequestBuilder<R>> {
    /**
     * When a put makes the cache hold 65 entries, the eldest entry is dropped, so at most 64
     * bodies stay.
     */
    private static final int CACHE_SIZE = 64;
    /**
     * synchronizedMap guards each single call across threads. Access order true means get also
     * moves an entry to the end, so reads count as use when the eldest entry is chosen for
     * eviction.
     */
    private static final Map<String, String> bodyCache = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    // Called after each put. Because of access order, the eldest entry is the
                    // least recently read or written one.
                    return size() > CACHE_SIZE;
                }
            });

    protected String url;
    protected Object tag;
    protected RequestParams headers = new RequestParams();
    /**
     * Each name maps to a list, so one field can be sent several times. Insertion order fixes the
     * field order in both the form body and the cache key.
     */
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    /**
     * A null mode falls back at execute to the manager's cache mode, and to DEFAULT if that is
     * null too.
     */
    protected RequestMode mode;
    /**
     * When null, execute builds the key from the url and the request's own fields.
     */
    protected String cacheKey;
    /**
     * Milliseconds. Zero or a negative value keeps the shared client's timeout for that phase.
     */
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    public BaseRequestBuilder(String url) {
        this.url = url;
    }

    /**
     * Builds the okhttp request around the form body; url, tag and headers are the builder's.
     */
    protected abstract Request buildRequest(RequestBody requestBody);

    @SuppressWarnings("unchecked")
    private R self() {
        // The unchecked cast holds as long as each subclass passes itself as R.
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R setTag(Object tag) {
        return tag(tag);
    }

    /**
     * Tags the request with the owner whose HttpClientManager.cancel call may cancel it.
     */
    public R cancel(Object tag) {
        return tag(tag);
    }

    /**
     * isReplace (true when left out) drops the values already held under key.
     */
    public R params(String key, String value, boolean... isReplace) {
        // A null key or value is ignored and leaves any values already held untouched.
        if (key != null && value != null) {
            // No flag, or a true first flag, replaces; only an explicit false appends. Example:
            // params("a","1") then params("a","2",false) sends a=1 and a=2, while a later
            // params("a","3") leaves only a=3.
            boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
            List<String> values = params.get(key);
            if (values == null || replace) {
                values = new ArrayList<>();
                params.put(key, values);
            }
            values.add(value);
        }
        return self();
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(Map<String, String> values, boolean... isReplace) {
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Each entry goes through the single-value overload, so null keys or values are
                // skipped and the same replace flag applies to every entry.
                params(entry.getKey(), entry.getValue(), isReplace);
            }
        }
        return self();
    }

    public R param(String key, String value, boolean... isReplace) {
        return params(key, value, isReplace);
    }

    public R param(String key, int value, boolean... isReplace) {
        return params(key, value, isReplace);
    }

    public R put(String key, String value) {
        return params(key, value);
    }

    public R addParam(String key, String value) {
        return params(key, value);
    }

    public R headers(String key, String value) {
        // One value per header name: a later call with the same name overwrites the earlier value.
        headers.put(key, value);
        return self();
    }

    public R mode(RequestMode mode) {
        this.mode = mode;
        return self();
    }

    public R cacheMode(RequestMode mode) {
        return mode(mode);
    }

    public R setRequestMode(RequestMode mode) {
        return mode(mode);
    }

    public R requestMode(RequestMode mode) {
        return mode(mode);
    }

    public R setMode(RequestMode mode) {
        return mode(mode);
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R connectTimeout(long millis) {
        connectTimeout = millis;
        return self();
    }

    public R connTimeout(long millis) {
        return connectTimeout(millis);
    }

    public R connTimeOut(long millis) {
        return connectTimeout(millis);
    }

    public R setConnectTimeout(long millis) {
        return connectTimeout(millis);
    }

    public R readTimeout(long millis) {
        readTimeout = millis;
        return self();
    }

    public R readTimeOut(long millis) {
        return readTimeout(millis);
    }

    public R setReadTimeout(long millis) {
        return readTimeout(millis);
    }

    public R writeTimeOut(long millis) {
        return writeTimeout(millis);
    }

    public R setWriteTimeout(long millis) {
        return writeTimeout(millis);
    }

    public R writeTimeout(long millis) {
        writeTimeout = millis;
        return self();
    }

    public void enqueue(BaseCallback callback) {
        execute(callback);
    }

    /**
     * Sends the request in the background; the callback's results arrive on the main thread.
     */
    public void execute(final BaseCallback callback) {
        final HttpClientManager manager = HttpClientManager.getInstance();
        RequestParams common = manager.getCommonHeaders();
        if (common != null) {
            for (Map.Entry<String, String> entry : common.entrySet()) {
                // Shared headers only fill names the builder lacks, so per-request headers win.
                // They are written into this builder's own map and remain there after execute.
                if (!headers.containsKey(entry.getKey())) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        FormBody.Builder form = new FormBody.Builder();
        CommonParams commonParams = manager.getCommonParams();
        if (commonParams != null) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                // A shared field is skipped when the request has a field of the same name or when
                // its value is null. Shared fields are not part of the cache key.
                if (!params.containsKey(entry.getKey()) && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // The key is the url, or "" when it is null, followed by &name=value for each request
        // value in order. Example: url "u" with a=1 and b=2 gives "u&a=1&b=2".
        StringBuilder key = new StringBuilder(url == null ? "" : url);
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                form.add(entry.getKey(), value);
                key.append('&').append(entry.getKey()).append('=').append(value);
            }
        }
        // An explicit cacheKey wins over the generated one, so different requests can share one
        // cached body.
        final String storeKey = cacheKey != null ? cacheKey : key.toString();
        final RequestMode requestMode = mode != null ? mode
                : (manager.getCache() != null ? manager.getCache() : RequestMode.DEFAULT);
        // The form body is built even when it has no fields.
        final Request request = buildRequest(form.build());

        OkHttpClient client = manager.getOkHttpClient();
        // The client is copied only when some timeout is positive, so other requests keep the
        // shared client's timeouts.
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            if (writeTimeout > 0) builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        final Call call = client.newCall(request);
        final Handler handler = manager.getHandler();

        // The cached result is posted before the network call is enqueued. Because the handler
        // runs posts in order, onCacheSuccess runs before the network result is delivered.
        if (requestMode == RequestMode.FIRST_CACHE_THEN_REQUEST) {
            final String cached = bodyCache.get(storeKey);
            if (cached != null) {
                try {
                    // Only the body text is kept, so a 200 response with no content type is built
                    // around it.
                    final Response cachedResponse = withBody(new Response.Builder()
                            .request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK"), null, cached);
                    // parseResponse runs on the thread that called execute and may consume the
                    // body, so a second response carrying the same text is built for the callback.
                    final Object data = callback.parseResponse(cachedResponse);
                    final Response delivered = withBody(cachedResponse.newBuilder(), null, cached);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCacheSuccess(data, call, delivered);
                        }
                    });
                } catch (Exception e) {
                    // A cached body that fails to parse is only logged; the network request is
                    // still sent.
                    NetLog.printStackTrace(e);
                }
            }
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failedCall, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The outer call is passed, and there is no response.
                        callback.onFailure(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call okCall, Response response) {
                final Response original = response;
                try {
                    ResponseBody body = response.body();
                    // string() reads the whole body into memory and closes it, which is why new
                    // bodies are built below. A missing body becomes empty text.
                    String text = body == null ? "" : body.string();
                    // Only successful status codes are stored, including empty text, and a store
                    // overwrites any earlier body under the key. DEFAULT and
                    // FIRST_CACHE_THEN_REQUEST both store; NO_CACHE does not.
                    if (response.isSuccessful() && requestMode != RequestMode.NO_CACHE) {
                        bodyCache.put(storeKey, text);
                    }
                    MediaType type = body == null ? null : body.contentType();
                    // The original content type is kept so that parsers read the text with its
                    // charset.
                    final Response readable = withBody(response.newBuilder(), type, text);
                    final Object data = callback.parseResponse(readable);
                    // A fresh copy, because parseResponse may have consumed the first one.
                    final Response delivered = withBody(response.newBuilder(), type, text);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccessRaw(data, call, delivered);
                        }
                    });
                } catch (final Exception e) {
                    // Read errors and anything thrown by parseResponse reach onFailure together
                    // with the real response.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(call, original, e);
                        }
                    });
                }
            }
        });
    }

    private static Response withBody(Response.Builder builder, MediaType type, String text) {
        // With a null type, or a type without a charset, the text is encoded as UTF-8.
        return builder.body(ResponseBody.create(type, text)).build();
    }
}
