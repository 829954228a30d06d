/*
 * Handles MiPush SDK callbacks. Each message callback records the message's topic, or its alias
 * when it has no topic. Each command result with code 0 updates the matching registration, alias,
 * account, topic or accept-time field. Pass-through content goes to a new PushReceiver tagged "X".
 * A successful "register" result, from either result callback, hands the registration ID to the
 * static getToken callback that PushTokenManager installs just before MiPushClient.registerPush.
 */
package com.zenvitor.android.servers.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class XiaomiMessageReceiver extends PushMessageReceiver {


    /**
     * Static so PushTokenManager can install it without holding a receiver instance. While it is
     * null, a registration ID is kept in mRegId but delivered nowhere.
     */
    public static PushTokenManager.TokenCallback getToken;

    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    /*
     * 接收服务器推送的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // A non-empty topic wins, and the alias is recorded only when the topic is empty. A
        // message with neither changes no field. Both notification callbacks below follow the same
        // rule.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        processCustomMessage(context, message.getContent());
    }



    /*
     * 接收服务器推送的通知消息，用户点击后触发
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    /*
     * 接收服务器推送的通知消息，消息到达客户端时触发。
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    /*
     * 接收客户端向服务器发送命令消息后返回的响应
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing. With a one-element list, cmdArg1 is
        // that element and cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only result code 0 updates state. Any other code leaves every field and the token
            // callback untouched.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                if (getToken != null)
                    getToken.onToken(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries two arguments, kept as the start and end of the window. If only
            // one came back, mEndTime becomes null.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        } else {
            message.getReason();
        }
    }

    /*
     * 接收客户端向服务器发送注册命令消息后返回的响应
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Same register handling as in onCommandResult. If both deliver the same ID,
        // PushTokenManager.saveToken stores it again but reports it only when the joined token
        // differs from the held one.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                if (getToken != null)
                    getToken.onToken(mRegId);
            }
        } else {
            message.getReason();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // hh is the 12-hour hour field, so 14:05:09 is formatted with hour 02. The default locale
        // is used.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    private void processCustomMessage(Context context, String message) {
        try {
            // Null or empty content is dropped here. Each message gets a new PushReceiver, with
            // "X" as its source tag. Exceptions are logged instead of escaping this SDK callback.
            if (!TextUtils.isEmpty(message)) {
                PushReceiver receiver = new PushReceiver();
                receiver.receive(message,"X");
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
