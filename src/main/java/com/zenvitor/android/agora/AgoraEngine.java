/*
 * Creates the RtcEngine for one app id and relays selected engine callbacks to a single
 * replaceable listener. getInstance keeps one static wrapper and replaces it when a different app
 * id is requested. createEngine destroys any existing engine first, then creates one bound to the
 * private internalHandler. That handler forwards each of its overridden events to whatever handler
 * setEventHandler last stored. joinChannel sets the channel and video profiles on the engine
 * passed in before joining.
 */
package com.zenvitor.android.agora;

import android.content.Context;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class AgoraEngine {

    /**
     * Holds the wrapper returned by getInstance. Being public, it can also be read or reassigned
     * directly.
     */
    public static AgoraEngine instance;

    /**
     * Returns the cached wrapper when its app id compares equal to the requested one; otherwise it
     * builds a new wrapper and caches it. Example: calls with "a" then "a" return the same object,
     * and a later call with "b" replaces it. The old wrapper's engine is not destroyed here.
     */
    public static AgoraEngine getInstance(Context context, String appId) {
        if (instance == null || instance.appId.compareTo(appId) != 0)
            instance = new AgoraEngine(context, appId);
        return instance;
    }

    /**
     * Context handed to RtcEngine.create on every createEngine call.
     */
    private final Context context;
    private final String appId;

    private AgoraEngine(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Outside listener, which may be null, in which case events stop at internalHandler. Because
     * each callback reads this field per event, a replacement takes effect on the next event.
     */
    private IRtcEngineEventHandler eventHandler;

    public void setEventHandler(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Calling destroyEngine first means create never runs while a previous engine still exists.
     * Any exception from create is rethrown wrapped in a RuntimeException. The engine is
     * registered with internalHandler rather than eventHandler, so setEventHandler works before or
     * after creation.
     */
    public RtcEngine createEngine() {
        destroyEngine();
        try {
            return RtcEngine.create(context, appId, internalHandler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each override calls super, copies eventHandler into a local once, null-checks the copy and
     * forwards the same arguments. This way a concurrent setEventHandler(null) between the check
     * and the call cannot cause a NullPointerException. Events not overridden here reach only the
     * base class.
     */
    private final IRtcEngineEventHandler internalHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onRejoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onError(err);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onUserOffline(uid, reason);
        }

        @Override
        public synchronized void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            super.onUserMuteVideo(uid, muted);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onUserMuteVideo(uid, muted);
        }

        @Override
        public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            IRtcEngineEventHandler handler = eventHandler;
            if (handler != null)
                handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    };

    /**
     * RtcEngine.destroy is static and any exception is swallowed, so this can be called when no
     * engine exists, as createEngine does.
     */
    public void destroyEngine() {
        try {
            RtcEngine.destroy();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fixed profile value passed to setVideoProfile in joinChannel.
     */
    private static int getVideoProfile() {
        return 37;
    }

    /**
     * The channel profile and video profile are set before the join call so they apply to it. The
     * join uses uid 0 and returns the SDK's int result code unchanged.
     */
    public int joinChannel(RtcEngine engine, String channelName) {
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        engine.setVideoProfile(getVideoProfile(), true);
        return engine.joinChannel(appId, channelName, "", 0);
    }
}
