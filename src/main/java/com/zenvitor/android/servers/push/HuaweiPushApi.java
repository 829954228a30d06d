/*
 * Connects to Huawei Mobile Services and fetches the push token, delivering it through the static
 * getToken callback. getInstance creates one shared instance, and its constructor builds the
 * static huaweiApiClient and starts connecting. A successful connection makes onConnected request
 * the token, and the async result reaches getToken only when it is non-empty. A failed connection
 * reports null instead, so the callback must be assigned before getInstance is called.
 */
package com.zenvitor.android.servers.push;

import android.content.Context;
import android.text.TextUtils;

import com.zenvitor.android.servers.session.PushTokenManager;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HuaweiPushApi implements HuaweiApiClient.ConnectionCallbacks , HuaweiApiClient.OnConnectionFailedListener {

    /**
     * 日志TAG
     */
    public static final String TAG = "[PushLog]";
    public static HuaweiPushApi huaweiPushApi;
    /**
     * The client is static, so constructing another HuaweiPushApi directly replaces the client
     * that getToken and isConnected use.
     */
    public static HuaweiApiClient huaweiApiClient = null;
    public static final int RECEIVE_PUSH_MSG = 0x100;
    public static final int RECEIVE_TOKEN_MSG = 0x101;
    public static final int RECEIVE_NOTIFY_CLICK_MSG = 0x102;
    public static final int RECEIVE_TAG_MSG = 0x103;
    public static final int RECEIVE_STATUS_MSG = 0x104;
    public static final int OTHER_MSG = 0x105;

    /**
     * This callback receives the token string, or null when the connection fails.
     */
    public static PushTokenManager.TokenCallback getToken;

    public static HuaweiPushApi getInstance(Context context){
        // Repeat calls return the existing instance after starting a new connection attempt on the
        // shared client, which can lead to onConnected and another token request.
        if(huaweiPushApi==null)
            huaweiPushApi = new HuaweiPushApi(context);
        else
            huaweiApiClient.connect();

        return huaweiPushApi;
    }
    public HuaweiPushApi(Context context) {

        // 创建华为移动服务client实例用以使用华为push服务
        // 需要指定api为HuaweiPush.PUSH_API
        huaweiApiClient = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks((HuaweiApiClient.ConnectionCallbacks)this)
                .addOnConnectionFailedListener((HuaweiApiClient.OnConnectionFailedListener)this)
                .build();
        huaweiApiClient.connect();
    }
    @Override
    public void onConnected() {
        getToken();
    }
    @Override
    public void onConnectionSuspended(int errorCode) {
    }
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Reporting null tells the waiting caller that no token will come from this attempt.
        getToken.onToken(null);
    }
    public void onUpdateFailed(ConnectionResult errorResult) {
    }

    public static final String NOTIFY_MSG_ENABLE = "notify_msg_enable";
    public static final String NORMAL_MSG_ENABLE = "normal_msg_enable";

    private void setPassByMsg(boolean enable) {
        if (enable) {
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(huaweiApiClient, true);
        } else {
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(huaweiApiClient, false);
        }
    }

    public static void getToken(){
        // When the client is absent or not connected, nothing happens and no callback fires.
        if (isConnected()) {
            HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient)
                    .setResultCallback(new ResultCallback<TokenResult>() {
                        @Override
                        public void onResult(TokenResult result) {
                            String token = result.getTokenRes().getToken();
                            // Empty tokens are dropped without calling the callback.
                            if(!TextUtils.isEmpty(token)) {
                                getToken.onToken(token);
                            }
                        }
                    });
        }
    }

    private void getState() {
        if (isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    HuaweiPush.HuaweiPushApi.getPushState(huaweiApiClient);
                }
            }.start();
        }
    }

    public static boolean isConnected() {
        return huaweiApiClient != null && huaweiApiClient.isConnected();
    }

}
