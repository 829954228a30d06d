/*
 * Holds one process-wide push token as a source-tagged string and reports new values to the server
 * through the SetOnline action. Tags are "G:" for an InstanceID token, "H:" or "X:" for the brand
 * push services, and "J:" for JPush. getToken starts a pool task when no token is held. That task
 * runs requestGcmToken, which tries InstanceID first and falls back to requestPushToken.
 * requestPushToken picks a brand service by Build.BRAND and arms a 30-second retry Timer, or else
 * uses JPush. Brand tokens arrive later through TokenCallback into saveToken, while caller
 * threads, the pool task, the Timer thread and SDK callbacks all share the token, task handle and
 * retry state.
 */
package com.zenvitor.android.servers.session;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.iid.InstanceID;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.push.HuaweiPushApi;
import com.zenvitor.android.servers.push.HuaweiPushReceiver;
import com.zenvitor.android.servers.push.XiaomiMessageReceiver;
import com.zenvitor.android.services.LocalyticsHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

/**
 * 推送令牌管理器类，负责获取、管理和刷新推送令牌（支持GCM、华为、小米、极光等平台）。
 * <p>
 * 重点流程：
 * 1. 获取/刷新推送Token（getToken），并自动提交服务器
 * 2. 多平台Token获取，如果推送模块初始化失败仍有重试机制
 * 3. 推送Token应用、缓存刷新
 * </p>
 */
public class PushTokenManager {
    private static final PushTokenManager INSTANCE = new PushTokenManager();

    /** 线程池 */
    private final ScheduledExecutorService executor = ThreadPools.getScheduledExecutor();
    /** 当前使用的Token，使用原子变量确保线程安全 */
    private final AtomicReference<String> token = new AtomicReference<>(null);
    /** Token请求中的任务句柄，防止重复请求 */
    private final AtomicReference<Future> tokenTask = new AtomicReference<>();
    /**
     * Set true only after an InstanceID token is obtained. It is set false by clearToken or by a
     * failed or skipped InstanceID attempt. While true, applyJpushToken reports a JPush ID but
     * does not replace the held token.
     */
    private boolean pushEnabled;
    /** 当前Token请求等待重试管理 */
    private Timer retryTimer = new Timer();
    /**
     * Every retry moves this forward, so the 24-hour window in requestPushToken counts from the
     * latest retry, not the first.
     */
    private Long lastResetTime = System.currentTimeMillis();
    private int retryCount = 0;
    private final int maxRetries = 10;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening to long.
     */
    private final long resetInterval = 24 * 60 * 60 * 1000;

    private PushTokenManager() {
    }

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取推送Token（如果没有且无Token请求任务则触发异步获取）
     * 
     * @return 当前内存中的Token（可能为空）
     */
    public synchronized String getToken() {
        // Returns what was held before any fetch, so a first call with no token returns that empty
        // value and the caller must ask again later. Because the method is synchronized and checks
        // tokenTask, two fetches never start at once.
        String result = token.get();
        if (StringHelper.isEmpty(result) && tokenTask.get() == null)
            tokenTask.set(ThreadPools.executor.submit(new Runnable() {
                @Override
                public void run() {
                    // A non-empty result replaces the token; an empty one keeps what a callback
                    // may have saved. The handle is cleared afterwards so that a later call can
                    // start a new fetch.
                    String fetched = requestGcmToken();
                    if (!TextUtils.isEmpty(fetched))
                        token.set(fetched);
                    tokenTask.set(null);
                }
            }));
        return result;
    }

    public static void setToken(String value) {
        getInstance().applyJpushToken(value);
    }

    private static String joinParts(String... parts) {
        // joinParts("G", "abc") gives "G:abc". Only a null array yields an empty string.
        return parts == null ? "" : TextUtils.join(":", parts);
    }

    /**
     * 请求GCM（谷歌云消息）推送Token
     * 
     * @return 生成的GCM token字符串，未获取到时返回其他推送平台的Token
     */
    private String requestGcmToken() {
        String res = null;
        try {
            Context context = ProgramHelper.getContext();
            // The InstanceID attempt runs only when the config version differs from the session
            // build type. When they match, pushEnabled goes false and requestPushToken is used.
            if (AppConfig.instance.getConfigVersion() != SessionManager.getSessionInfo().getBuildType()) {
                String token = InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM");
                // An empty token leaves res null. requestPushToken is then used, and pushEnabled
                // keeps its earlier value.
                if (!TextUtils.isEmpty(token)) {
                    LocalyticsHelper.setPushRegistrationId(token);
                    res = joinParts("G", token);
                    if (DisplayFormatter.isProfileComplete()) {
                        reportToken(res);
                    }
                    pushEnabled = true;
                    AppLogger.logDebug(String.format("%s: successfully received GCM token!", "PUSH_TOKEN"));
                    stopPush();
                }
            } else {
                pushEnabled = false;
            }
        } catch (Exception e1) {
            pushEnabled = false;
            AppLogger.logDebug(String.format("%s: GCM registration: %s", "PUSH_TOKEN", e1.getMessage()));
        }

        return (res == null) ? requestPushToken() : res;
    }

    public synchronized void cancelPendingToken() {
        try {
            // Only a finished task is dropped. A running fetch keeps its handle, so getToken will
            // not start a second one.
            if (tokenTask.get() != null && tokenTask.get().isDone())
                tokenTask.set(null);
        } catch (Throwable e) {
            AppLogger.logUntaggedError(e);
        }
    }

    public void clearToken() {
        token.set(null);
        pushEnabled = false;
    }

    public String getBrand() {
        String systemBrand = Build.BRAND;
        return systemBrand;
    }

    private boolean isMainProcess(Context context) {

        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Matches this pid to a process named after the package, which is the default name of
            // an app's main process. Processes declared under another name yield false.
            if (info.pid == myPid
                    && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void saveToken(String brand, String token1) {
        if (!TextUtils.isEmpty(token1)) {
            String newToken = joinParts(brand, token1);
            String oldToken = this.token.get();
            this.token.set(newToken);
            // Reports only a changed value. If "X:abc" is held and "X:abc" arrives again, it is
            // stored but not sent.
            if (!newToken.equals(oldToken)
                    && DisplayFormatter.isProfileComplete()) {
                PushTokenManager.reportToken(newToken);
            }
            stopPush();
        }
        // An empty value clears the task handle, so getToken can start another attempt.
        if(token1 == null
                || StringHelper.isEmpty(token1))
            this.tokenTask.set(null);
    }

    private void scheduleRetry(final String pushType) {
        // Cancelling drops any retry still waiting, so at most one is pending. A cancelled Timer
        // cannot schedule again, hence the new instance.
        retryTimer.cancel();
        retryTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Drops the handle of a finished fetch so the getToken call below can start a
                // fresh one.
                cancelPendingToken();
                // If a callback saved a token during the 30 seconds, the retry does nothing and is
                // not counted.
                if (TextUtils.isEmpty(token.get())) {
                    // Tears down the brand client before asking again. For "H", the HuaweiPushApi
                    // client is disconnected and its static instance cleared; for "X", MiPush is
                    // unregistered.
                    if ("H".equals(pushType)) {
                        HuaweiPushApi.huaweiApiClient.disconnect();
                        HuaweiPushApi.huaweiPushApi = null;
                    } else if ("X".equals(pushType)) {
                        MiPushClient.unregisterPush(ProgramHelper.getContext());
                    }

                    getToken();
                    retryCount++;
                    lastResetTime = System.currentTimeMillis();
                }
            }
        };

        retryTimer.schedule(task, 30000);
    }

    private String requestPushToken() {
        String res = null;
        Context context = ProgramHelper.getContext();
        // Example: the tenth retry sets retryCount to 10 and stamps lastResetTime. Later fetches
        // skip the brand branches and use JPush until more than 86,400,000 ms pass after that
        // stamp, when the count returns to 0.
        if (System.currentTimeMillis() - lastResetTime > resetInterval) {
            retryCount = 0;
        }
        // 检查重试次数，避免无限重试
        if (retryCount < maxRetries) {
            if ("HUAWEI".equalsIgnoreCase(getBrand())
                    || "HONOR".equalsIgnoreCase(getBrand()))
            {
                // Installed before HuaweiPushApi is asked for a token, so a token delivered
                // through it reaches saveToken tagged "H". HuaweiPushReceiver.getToken and
                // HuaweiPushApi.getToken both point at it.
                HuaweiPushReceiver.getToken = new TokenCallback() {
                    @Override
                    public void onToken(String tokenValue) {
                        saveToken("H", tokenValue);
                    }
                };
                HuaweiPushApi.getToken = HuaweiPushReceiver.getToken;
                HuaweiPushApi.getInstance(context);
                HuaweiPushApi.getToken();
                scheduleRetry("H");
                // No JPush fallback on this branch; any token arrives later through the callback.
                return res;
            }
            else if ("XIAOMI".equalsIgnoreCase(getBrand())
                    || "REDMI".equalsIgnoreCase(getBrand())) {
                // Outside the main process nothing is registered, and null is returned, again
                // without JPush.
                if (isMainProcess(context)) {
                    // Installed before registerPush, so the register result handled by
                    // XiaomiMessageReceiver reaches saveToken with the "X" tag.
                    XiaomiMessageReceiver.getToken = new TokenCallback() {
                        @Override
                        public void onToken(String tokenValue) {
                           saveToken("X", tokenValue);
                        }
                    };
                    MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                    // An ID the SDK already holds is saved at once. Otherwise the callback or the
                    // 30-second retry has to supply it.
                    String mRegId = MiPushClient.getRegId(context);
                    if (!TextUtils.isEmpty(mRegId))
                    {
                        saveToken("X", mRegId);
                    }
                    else
                    {
                        scheduleRetry("X");
                    }
                }
                return res;
            }
        }
        // Reached for any other brand, or for any brand once retryCount is 10 or more.
        JPushInterface.init(context);
        // Resumed because stopPush may have stopped JPush after an earlier InstanceID or brand
        // token.
        if (JPushInterface.isPushStopped(context))
            JPushInterface.resumePush(context);
        String jpushId;
        try {
            jpushId = JPushInterface.getRegistrationID(context);
            // An empty ID leaves res null. A non-empty one is reported here only when the profile
            // is complete, and getToken's task stores the returned value.
            if (!TextUtils.isEmpty(jpushId)) {
                res = joinParts("J", jpushId);
                if (DisplayFormatter.isProfileComplete()) {
                    reportToken(res);
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        // Cleared even on failure, so that getToken can start another fetch.
        tokenTask.set(null);
        return res;
    }

    private static void stopPush() {
        JPushInterface.stopPush(ProgramHelper.getContext());
    }

    /**
     * Handles a JPush ID delivered through setToken; a non-empty one is reported as "J:<id>" when
     * the profile is complete. Only while pushEnabled is false does the held token become that
     * value, or an empty string when none came.
     */
    private void applyJpushToken(String token) {
        String jpushId = "";
        if (!TextUtils.isEmpty(token)){
            AppLogger.logDebug(String.format("%s: successfully connected to JPUSH! - %s", "PUSH_TOKEN",token));
            jpushId = joinParts("J", token);
            if (DisplayFormatter.isProfileComplete()) {
                PushTokenManager.reportToken(jpushId);
            }
        }
        else {
            AppLogger.logDebug(String.format("%s: JPUSH start error", "PUSH_TOKEN"));
        }
        if (!pushEnabled) {
            this.token.set(jpushId);
        }
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }


    /**
     * Receives a raw registration ID from a push receiver. The implementations in requestPushToken
     * prefix it through saveToken with "H" or "X".
     */
    public interface TokenCallback {
        public void onToken(String value);
    }

    private static void reportToken(String aToken) {
        String signature = DisplayFormatter.buildSignature(SessionManager.getCurrentAccount(), "SetOnline");
        String accountName = DisplayFormatter.getAccountName(SessionManager.getCurrentAccount());
        String userId = DisplayFormatter.getUserId(SessionManager.getCurrentAccount());
        RequestParams params=new RequestParams();
        params.put("BundleID",My.Application.getBundleId());
        // The session ID is added only when it is non-null and non-empty.
        if(AppUtils.getSessionId(ProgramHelper.getContext())!=null&&!"".equals(AppUtils.getSessionId(ProgramHelper.getContext())))
            params.put("session",AppUtils.getSessionId(ProgramHelper.getContext()));
        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).params("signature", signature).params("action", "SetOnline").params("AuthToken", accountName).params("UserId", userId).params("PushToken", aToken).params("type", "0").params("LocalLanguage", AppLanguageHelper.getLocalLanguage())
                .requestMode(RequestMode.DEFAULT)
                .execute(new BodyResultCallback() {
                    @Override
                    public void onResponse(final String result1, Call call, okhttp3.Response response) {

                    }
                });
    }

}
