/*
 * Holds process-wide OkHttp settings in a lazily created singleton. The singleton keeps one
 * OkHttpClient.Builder with 60-second connect, read and write timeouts, a main-thread Handler, and
 * accumulated common params and headers. init stores the Application that getContext later
 * returns, so init must run first. Timeout setters change the shared builder and return the
 * manager for chaining, and getOkHttpClient builds a client from the builder's state at that
 * moment. url starts an upload request for a given address.
 */
package com.zenvitor.android.net;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class HttpClientManager {
    private static HttpClientManager instance;

    private OkHttpClient.Builder builder;
    private HttpInterceptor interceptor;

    private RequestMode cache;
    private CommonParams commonParams; //common params
    private RequestParams commonHeaders;//common headers
    private static Application application;
    private Handler handler;
    /**
     * Starts at -1, and nothing in this class changes it.
     */
    private long lastUpdate = -1;

    private HttpClientManager() {
        builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new DefaultHostnameVerifier());
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        // Bound to the main looper, so callbacks posted here run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Checks twice, the second time under the class lock, so concurrent first calls share one
     * instance.
     */
    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                    Log.i("mInstance", "new mInstance");
                }
            }

        }
        return instance;
    }

    /**
     * in application init
     */
    public static void init(Application app) {
        application = app;
    }

    /**
     * Throws IllegalStateException until init has stored an Application.
     */
    public static Context getContext() {
        if (application == null)
            throw new IllegalStateException("请先在全局Application中调用 OkHttpUtils.init() 初始化！");
        return application;
    }


    public Handler getHandler() {
        return handler;
    }

    /**
     * Each call builds a new OkHttpClient from the current builder, so timeout changes apply only
     * to clients built afterwards.
     */
    public OkHttpClient getOkHttpClient() {
        return builder.build();
    }


    public static UploadRequest url(String url) {
        return new UploadRequest(url);
    }


    /**
     * Delegates to HttpsURLConnection's default verifier, so hostname checks follow the platform
     * default.
     */
    public class DefaultHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }


    public HttpInterceptor getInterceptor() {
        return interceptor;
    }
    /**
     * Values are milliseconds, so 30000 gives a 30-second read timeout; it affects only clients
     * built after the call.
     */
    public HttpClientManager setReadTimeout(int readTimeout) {
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpClientManager setWriteTimeout(int writeTimeout) {
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpClientManager setConnectTimeout(int connTimeout) {
        builder.connectTimeout(connTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public RequestMode getCache() {
        return cache;
    }
    public long getLastUpdate() {
        return lastUpdate;
    }
    public CommonParams getCommonParams() {
        return commonParams;
    }
    /**
     * Creates the collection on first use and merges the given params into it, so repeated calls
     * accumulate.
     */
    public HttpClientManager addCommonParams(CommonParams commonParams) {
        if (this.commonParams == null) this.commonParams = new CommonParams();
        this.commonParams.addAll(commonParams);
        return this;
    }
    public RequestParams getCommonHeaders() {
        return commonHeaders;
    }
    public HttpClientManager addCommonHeaders(RequestParams commonHeaders) {
        if (this.commonHeaders == null) this.commonHeaders = new RequestParams();
        this.commonHeaders.addAll(commonHeaders);
        return this;
    }



    /**
     * Cancels matching queued calls first, then running ones, by comparing each request tag with
     * tag; tag must not be null because equals is called on it.
     */
    public void cancel(Object tag) {
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

}
