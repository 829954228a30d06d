/*
 * Runs a call with one peer over the Agora RTC engine: onCreate reads the call setup from the
 * launching intent into a CallState, builds the video and voice panels around it, joins the
 * channel and takes audio focus. Engine callbacks, panel button listeners, a headset broadcast
 * receiver and the audio focus listener all change that shared CallState, then call
 * updateCallMode, updateAudioMute or updateSpeakerphone to push it to the engine. Three Handler
 * timeouts (no answer, background, finish) and a one-second Timer drive the automatic endings.
 * Each ending path sets callEnded, opens the chat screen and funnels into endCall, which releases
 * the engine, timers and audio focus and schedules finish.
 */
package com.zenvitor.android.agora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.media.AudioFocusWrapper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.intents.TalkingIntent;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.media.AudioPlayer;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.servers.call.CallLauncher;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.activities.HPActivityBase;
import com.zenvitor.travel.android.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the call screen; the window flags set in onCreate let it show over the lock screen and
 * keep the screen on until endCall clears the keep-on flag.
 */
public class ActivityTalking extends HPActivityBase {

    /**
     * Set through setCallListener and dropped to null in endCall, so only paths running before
     * that cleanup can reach it.
     */
    public static interface CallListener {
        /**
         * reason is a code chosen by the ending path: 0 from endCallByUser and the double back
         * press, 1 from endCall itself, 3 from the no-answer timeout and 4 from the background
         * timeout; durationMsec is elapsedSeconds times 1000, so 95 seconds arrive as 95000.
         */
        void onCallEnded(int reason, long durationMsec, int peerId, String callUid);
        /**
         * Asked with the peer id at the end of onCreate and on each audio focus gain; false ends
         * the call.
         */
        boolean canResume(int peerId);
    }
    
    private View rootView;
    /**
     * Time in milliseconds of the last back press that only showed the exit hint; a second press
     * within 3000 ms of it ends the call.
     */
    public long lastBackPressTime;
    private TalkingPanel videoView;
    private VoiceTalkingPanel voiceView;
    /**
     * Null until updateCallMode first runs; until then timer text goes to the video panel and
     * quality updates are dropped.
     */
    private CallMode mode;
    /**
     * Call limit in seconds; onCreate replaces it with the intent value, or with 15 * 60 = 900
     * when that value is zero or negative.
     */
    private int maxDurationSeconds = 5 * 60;
    /**
     * Taken from the intent guid; also passed to the listener as callUid.
     */
    private String channelName;
    private int peerId;
    private ProfileView peerProfile;
    /**
     * Written from engine join and rejoin callbacks and read in onNetworkQuality, hence volatile.
     */
    private volatile int localUid;
    private boolean isIncomingCall;
    private CallLauncher callNotifier;
    private CallListener callListener;
    /**
     * Set by every ending path before or inside endCall; timeouts, the join retry and the focus
     * listener check it so they stop acting once the call is over.
     */
    private boolean callEnded;
    /**
     * True between onPause and onResume; decides whether focus changes manage the background
     * timeout themselves.
     */
    private boolean inBackground;
    /**
     * Whole seconds since the peer joined, incremented on the UI thread by the duration task.
     */
    private volatile int elapsedSeconds = 0;
    private volatile CallState callState;
    /**
     * Peer uid from onUserJoined; stays -1 until then, and that is the uid remote canvases receive
     * before anyone joins.
     */
    private volatile int remoteUid = -1;
    /**
     * Null until the peer first joins; onUserJoined starts a timer only while this is null, and
     * stopTimer nulls it again.
     */
    private Timer durationTimer;
	private TimerTask durationTask;
    private RtcEngine rtcEngine;
	/**
	 * Registered in onResume and unregistered in onPause, so headset changes are only seen while
	 * the screen is in the foreground.
	 */
	private ActivityTalking.HeadsetReceiver headsetReceiver = new ActivityTalking.HeadsetReceiver();

	private enum CallMode
    {
        Video,
        Voice
    }

    /**
     * Mutable call state shared by this activity and both panels, which are given the same
     * instance; the activity writes its fields directly.
     */
    public class CallState
    {
        //sound
        private AudioPlayer player;

        //states (camera: 1 = off, 2 = on)
        private int cameraState;
        /**
         * Peer camera in the same 1/2 encoding as cameraState, seeded from the intent and updated
         * by onUserMuteVideo.
         */
        private int remoteVideoState;
        /**
         * True when the peer profile carries flag 2; then local video stays muted in switchToVideo
         * and camera clicks only show a toast.
         */
        private boolean remoteVideoDisabled;
        private boolean remoteJoined;
        /**
         * Tracked from headset broadcasts; while true, switchToVideo leaves the speakerphone
         * setting alone.
         */
        private boolean headsetConnected;

        //vars
        private int quality = 0;

        /**
         * The user's mic choice; updateAudioMute applies it only while audio focus is Gain.
         */
        private boolean audioEnabled = true;
        private boolean speakerOn = true;
        private String durationText = "00:00";
        /**
         * Timer text color, switched to red by the duration task in the last 30 seconds before the
         * limit.
         */
        private int qualityColor = ProgramHelper.getColor(R.color.lrp_white);


        /**
         * Plays the end-call sound; while a player exists further calls do nothing, and the
         * completion listener stops, releases and clears it so a later call can play again. The
         * music stream is used on speaker and the voice-call stream otherwise.
         */
        private void playEndCallSound(){
            if (player == null) {
                try {
                    player = new AudioPlayer();
                    if (isSpeakerOn())
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    else
                        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

                    player.load("end_call.m4a", false);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (player != null)
                            {
                                try {
                                    player.stop();
                                    player.release();
                                } catch (Exception e){
                                    AppLogger.logUntaggedError(e);
                                }
                                // Clearing the reference lets the next playEndCallSound create a
                                // fresh player.
                                player = null;
                            }
                        }
                    });
                    player.startPlayback();
                }catch (Exception e){
                    AppLogger.logUntaggedError(e);
                }
            }
        }

        boolean isHeadsetConnected() {
            return headsetConnected;
        }

        private void setHeadsetConnected(boolean headsetConnected) {
            this.headsetConnected = headsetConnected;
        }

        ProfileView getPeerProfile(){
            return peerProfile;
        }

        String getPeerName(){
            // The display name is the alias resolved for the peer against the signed-in profile.
            return AliasEntry.resolveAlias(peerProfile, getProfile());
        }

        void loadPeerAvatar(FileImageListener callback){
            // Account type 2 loads a fixed default image instead of the peer's avatar path.
            if (peerProfile.getAccountType() == 2)
                getProfile().getFileServer().getImageLoader().loadImage("/staticcontent/default_user.jpg", callback);
            else
                getProfile().getFileServer().getImageLoader().loadImage(peerProfile.getAvatarPath(), callback);
        }

        int getCameraState(){
            return cameraState;
        }

        int getRemoteVideoState(){
            return remoteVideoState;
        }

        boolean isRemoteVideoDisabled(){
            return remoteVideoDisabled;
        }

        boolean isAudioEnabled(){
            return audioEnabled;
        }

        boolean isSpeakerOn(){
            return speakerOn;
        }

        /**
         * Only flips the flag; callers follow with updateAudioMute for the engine to change.
         */
        void toggleAudio(){
            audioEnabled = !audioEnabled;
        }

        /**
         * Only flips the flag; callers follow with updateSpeakerphone.
         */
        void toggleSpeaker(){
            speakerOn = !speakerOn;
        }

        String getDurationText(){
            return durationText;
        }

        public int getQualityColor(){
            return qualityColor;
        }

        /**
         * Maps quality 1 to 5 to drawables from excellent to very bad; 0 or any other value falls
         * back to the down icon. For example tx 1 and rx 3 give quality 3, the poor icon.
         */
        int getQualityIconRes(){
            int resId = R.drawable.agora_rtc_quality_down;
            switch (quality) {
                case 1:
                    resId = R.drawable.agora_rtc_quality_excellent;
                    break;
                case 2:
                    resId = R.drawable.agora_rtc_quality_good;
                    break;
                case 3:
                    resId = R.drawable.agora_rtc_quality_poor;
                    break;
                case 4:
                    resId = R.drawable.agora_rtc_quality_bad;
                    break;
                case 5:
                    resId = R.drawable.agora_rtc_quality_v_bad;
                    break;
                default:
                    break;
            }
            return resId;
        }

        boolean isRemoteJoined() {
            return remoteJoined;
        }
    }

    /**
     * Only a listener set before the end of onCreate is consulted there; endCall resets it to
     * null.
     */
    public void setCallListener(CallListener listener){
        callListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // No setup is done when the activity is already finishing after the base onCreate.
        if (!isFinishing()) {
            setContentView(R.layout.activity_talking);
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // These flags let the call screen wake the device and show over the lock screen;
            // keep-screen-on is cleared again in endCall.
            params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(params);

            callEnded = false;
            // Binds this activity to the CallLauncher instance; endCall unbinds it by passing
            // null.
            callNotifier = CallLauncher.getInstance(this);
            callNotifier.bindTalking(this);
            // CallState must exist before initViews, since both panels are built with this
            // instance.
            callState = new CallState();
            AgoraEngine agoraEngine = AgoraEngine.instance;
            agoraEngine.setEventHandler(engineEventHandler);
            rtcEngine = agoraEngine.createEngine();

            // Local streams start unmuted with video enabled; updateCallMode later sets the real
            // mode once the intent has been read.
            rtcEngine.muteLocalVideoStream(false);
            rtcEngine.muteLocalAudioStream(false);
            rtcEngine.enableVideo();

            rtcEngine.muteLocalVideoStream(false);
            rtcEngine.muteLocalAudioStream(false);
            try {
                // The engine log goes to app-specific external storage; a null directory skips it
                // and any error is only logged.
                File file = getExternalFilesDir(null);
                if (file != null)
                    rtcEngine.setLogFile(file.toString() + "/agorasdk.log");
            }catch (Exception e){
                AppLogger.logUntaggedError(e);
            }

            TalkingIntent intent = new TalkingIntent(getIntent());
            channelName = intent.getGuid();
            peerId = intent.getChatId();
            peerProfile = intent.getUser();
            isIncomingCall = intent.isIncomingCall();
            maxDurationSeconds = intent.getLimit();
            if (maxDurationSeconds <= 0)
                maxDurationSeconds = 15 * 60;
            // Talk types use 1 for camera off and 2 for on; 0 from the intent is treated as off.
            int callerCamState = intent.getTalkType();
            if (callerCamState == 0)
                callerCamState = 1;
            int remoteCamState = intent.getFriendTalkType();
            if (remoteCamState == 0)
                remoteCamState = 1;
            callState.cameraState = callerCamState;
            callState.remoteVideoState = remoteCamState;
            callState.audioEnabled = intent.isMicEnabled();
            callState.speakerOn = intent.isSpeakerOut();
            // An incoming call that starts without camera begins on the earpiece instead of the
            // speaker.
            if (isIncomingCall && callerCamState == 1)
                callState.speakerOn = false;
            callState.remoteVideoDisabled = ProfileHelper.hasProfileFlags(peerProfile, 2);

            // If the peer has not joined within 20 seconds, noAnswerRunnable ends the call with
            // reason 3; onUserJoined cancels it.
            scheduleNoAnswer(20000);
            // Order matters: panels first, then the local renderer placed into the video panel,
            // then the channel join.
            initViews();
            setupLocalVideo();
            tryJoinChannel();

            AudioFocusWrapper focusWrapper = ProgramHelper.getProgramController().getAudioFocusWrapper();
            focusWrapper.addListener(audioFocusListener);
            // Without audio focus a toast is shown and the call ends below.
            boolean accessGranted = focusWrapper.requestFocus();
            if (!accessGranted)
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.cant_acces_the_media_features), Toast.LENGTH_SHORT).show();

            ProfileDetails profileDetails = getAccountInfo();
            if (profileDetails == null && accessGranted)
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.problem_accured_while_starting_the_call), Toast.LENGTH_SHORT).show();

            // Missing account details or denied focus ends the call at once; otherwise the
            // intent's speaker, mic and camera settings are pushed to the engine.
            if (profileDetails == null || !accessGranted)
                endCall();
            else {
                updateSpeakerphone();
                updateAudioMute();
                updateCallMode();
                // switchCamera runs once when the intent does not ask for the facing camera.
                if (!intent.isFacingCam())
                    rtcEngine.switchCamera();
                // A listener that refuses to resume ends the call; callEnded is set first so
                // endCall neither reports reason 1 nor opens the chat a second time.
                if (callListener != null && !callListener.canResume(peerId)){
                    if (!callEnded) {
                        callEnded = true;
                        callNotifier.startChatActivity(this, peerProfile, ProgramHelper.getString(R.string.error));
                    }
                    endCall();
                }
            }
        }
    }

    /**
     * Returns 300 seconds, or 600 when version flag 64 is absent and the user's computed score
     * reaches the session's getTsGood value.
     */
    public static int getCallDurationLimit(ProfileView user){
        int limit = 300;
        if (!VersionInfoHandler.instance.hasFlag(64)
                && ProfileHelper.computeScore(user) >= ProgramHelper.getProgramController().getSession().getValues().getTsGood())
            limit = 600;
        return limit;
    }

    private void initViews(){
        rootView = findViewById(R.id.pnlRoot);
        // Each panel gets its own root view and the shared callState.
        videoView = new TalkingPanel(this, findViewById(R.id.pnlVideoTalk), callState);
        voiceView = new VoiceTalkingPanel(this, findViewById(R.id.pnlVoiceTalk), callState);
    }

    /**
     * Creates the local preview surface, hands it to the video panel as the small view and binds
     * it as the engine's local canvas; camera buttons stay disabled until the peer joins.
     */
    private void setupLocalVideo() {

        SurfaceView view = RtcEngine.CreateRendererView(getApplicationContext());
        videoView.setSmallVideo(view);
        view.setZOrderOnTop(true);
        view.setZOrderMediaOverlay(true);
        rtcEngine.setupLocalVideo(new VideoCanvas(view));
        videoView.setListener(videoListener);
        voiceView.setListener(voiceListener);
        videoView.setCameraEnabled(false);
        voiceView.setCameraEnabled(false);
    }

    /**
     * The Timer thread only posts to the UI thread, so elapsedSeconds, callState and the panels
     * are all changed there.
     */
    private void startTimer(){
		callState.durationText = DateHelper.formatDuration(0, true);
        durationTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        elapsedSeconds++;
                        callState.durationText = DateHelper.formatDuration(elapsedSeconds * 1000, true);
                        // The warning color covers the last 30 seconds: with a 300-second limit
                        // the text turns red from second 271, when 271 + 30 > 300.
                        if (elapsedSeconds + 30 > maxDurationSeconds)
                            callState.qualityColor = ProgramHelper.getColor(R.color.lrp_red2);
                        else
                            callState.qualityColor = ProgramHelper.getColor(R.color.lrp_white);
                        if (mode == CallMode.Voice)
                            voiceView.updateTimeText();
                        else
                            videoView.updateTimeText();
                        // Only outgoing calls end at the limit, as a user hang-up with reason 0;
                        // an incoming call keeps counting past it.
                        if (!isIncomingCall && elapsedSeconds >= maxDurationSeconds && !callEnded) {
                            stopTimer();
                            endCallByUser();
                        }
                    }
                });
            }
        };
        durationTimer = new Timer();
        // First tick after one second, then one per second.
        durationTimer.schedule(durationTask, 1000, 1000);
    }

	/**
	 * Can be called repeatedly; the null checks make later calls do nothing.
	 */
	private void stopTimer() {
        try {
            if (durationTimer != null) {
                durationTimer.cancel();
                durationTimer = null;
            }
            if (durationTask != null) {
                durationTask.cancel();
                durationTask = null;
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Local video is sent only when cameraState is 2 and the peer has not disabled incoming video;
     * remote video is always received, and without a headset audio goes to the speaker.
     */
    private void switchToVideo(){
        mode = CallMode.Video;
        rtcEngine.enableVideo();
        rtcEngine.muteLocalVideoStream(callState.remoteVideoDisabled || callState.cameraState != 2);
        rtcEngine.muteAllRemoteVideoStreams(false);
        if (!callState.isHeadsetConnected())
            rtcEngine.setEnableSpeakerphone(true);
        updateAudioMute();

        // Bound 500 ms later, so it runs after voiceView.hide and videoView.onReady below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupRemoteVideoView();
            }
        }, 500);

        voiceView.hide();
        videoView.onReady();
    }

    /**
     * Stops video in both directions and disables the video module while keeping remote audio;
     * speaker route and mute follow callState.
     */
    private void switchToVoice(){
        mode = CallMode.Voice;
        rtcEngine.muteLocalVideoStream(true);
        rtcEngine.muteAllRemoteVideoStreams(true);
        rtcEngine.muteAllRemoteAudioStreams(false);
        rtcEngine.disableVideo();
        updateSpeakerphone();
        updateAudioMute();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupRemoteVideoView();
            }
        }, 500);

        voiceView.show();
        videoView.onCameraClick();
    }

    /**
     * Does nothing until onFirstRemoteVideoDecoded has given the panel a big surface; binds it to
     * remoteUid with the same canvas arguments used there.
     */
    private void setupRemoteVideoView(){
        SurfaceView remoteView = videoView.getBigVideo();
        if (remoteView != null) {
            remoteView.setZOrderOnTop(true);
            remoteView.setZOrderMediaOverlay(true);
            rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, remoteUid));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a first press at 10000 ms, a second at 12500 ends the call since 10000 + 3000 >
            // 12500, while one at 13500 only restarts the window and shows the hint again.
            if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
                callState.playEndCallSound();
                // Set before onCallEnded and endCall so endCall does not report a second time with
                // reason 1.
                callEnded = true;
                if (callListener != null)
                    callListener.onCallEnded(0, elapsedSeconds * 1000, peerId, channelName);
                callNotifier.startChatActivity(this, this.peerProfile, String.format(ProgramHelper.getString(R.string.end_call_mask), DateHelper.formatDuration(this.elapsedSeconds * 1000, true)));
                endCall();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, ProgramHelper.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
            // Back is always consumed, so the system never closes the call screen directly.
            consumed = true;
        }
        else{
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        inBackground = false;
        // The background timeout is only cancelled while focus is held; if focus is still lost the
        // 15-second timeout keeps running.
        if (ProgramHelper.getProgramController().getAudioFocusWrapper().getFocus() == AudioFocusWrapper.EAudioFocus.Gain)
            cancelBackgroundTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(headsetReceiver);
        inBackground = true;
        // Leaving the screen during a live call ends it after 15 seconds unless onResume cancels
        // it; an ended call is torn down right away.
        if (!callEnded)
            scheduleBackgroundTimeout(15000);
        else
            endCall();
    }

    /**
     * Handles the headset plug broadcast after a 200 ms delay on the root view; without a root
     * view the event is dropped.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (rootView != null) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleHeadsetIntent(intent);
                        } catch (Exception e) {
                            AppLogger.logUntaggedError(e);
                        }
                    }
                }, 200);
            }
        }

        private void handleHeadsetIntent(Intent intent) throws Exception {
            if (callState != null) {
                // The broadcast's state extra is 0 for unplugged and 1 for plugged; any other
                // value leaves the flag unchanged.
                switch (intent.getIntExtra("state", -1))
                {
                    case 0:
                        callState.setHeadsetConnected(false);
                        break;
                    case 1:
                        callState.setHeadsetConnected(true);
                        break;
                    default:
                        break;
                }
            }
            // A headset moves audio off the speaker; unplugging turns the speaker on only in video
            // mode, while voice mode keeps the last choice.
            if (!callEnded && rtcEngine != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

                if (callState.isHeadsetConnected())
                    callState.speakerOn = false;
                else if (mode == CallMode.Video)
                    callState.speakerOn = true;

                updateSpeakerphone();
                if (mode == CallMode.Voice)
                    voiceView.updateSpeakerIcon();
            }
        }
    }

    /**
     * Button callbacks from the video panel; each changes callState and pushes it to the engine.
     */
    private TalkingPanel.TalkingListener videoListener = new TalkingPanel.TalkingListener() {
        @Override
        public void onMicClick() {
            callState.toggleAudio();
            updateAudioMute();
        }

        @Override
        public void onDiscardClick() {
           endCallByUser();
        }

        @Override
        public void onReady() {
            rtcEngine.switchCamera();
        }

        @Override
        public void onCameraClick() {
            // The toggle runs only after CAMERA permission is granted; a denied request changes
            // nothing.
            ProgramHelper.getProgramController().getPermissionHelper().requestPermission(ActivityTalking.this, EPermission.CAMERA, new IPermissionListener() {
                @Override
                public void onPermissionResult(EPermission permission, boolean granted, boolean grantedAll) {
                    if (permission == EPermission.CAMERA && granted){
                        if (callState.remoteVideoDisabled){
                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.opponent_disabled_incoming_video_calls), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Flips between 2 (on) and 1 (off), then updateCallMode picks video or
                            // voice from both sides' states.
                            if (callState.cameraState == 2)
                                callState.cameraState = 1;
                            else
                                callState.cameraState = 2;
                            updateCallMode();
                        }
                    }
                }
            });
        }
    };

    private VoiceTalkingPanel.VoiceListener voiceListener = new VoiceTalkingPanel.VoiceListener() {
        @Override
        public void onMicClick() {
            callState.toggleAudio();
            updateAudioMute();
        }

        @Override
        public void onDiscardClick() {
            endCallByUser();

        }

        @Override
        public void onSpeakerClick() {
            callState.toggleSpeaker();
            updateSpeakerphone();
        }

        @Override
        public void onCameraClick() {
            ProgramHelper.getProgramController().getPermissionHelper().requestPermission(ActivityTalking.this, EPermission.CAMERA, new IPermissionListener() {
                @Override
                public void onPermissionResult(EPermission permission, boolean granted, boolean grantedAll) {
                    if (permission == EPermission.CAMERA && granted) {
                        if (callState.remoteVideoDisabled) {
                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.opponent_disabled_incoming_video_calls), Toast.LENGTH_SHORT).show();
                        } else {
                            // From the voice panel the camera can only be turned on, which moves
                            // the call to video.
                            callState.cameraState = 2;
                            updateCallMode();
                        }
                    }
                }
            });
        }
    };

    /**
     * Tears the call down; the first call reports reason 1 and opens the chat screen, later calls
     * repeat only the cleanup. Each group of steps is wrapped so a failure is logged without
     * stopping the rest, and the focus release after them runs even when they fail.
     */
    private void endCall(){
        if (!callEnded){
            callEnded = true;
            if (callListener != null)
                callListener.onCallEnded(1, elapsedSeconds * 1000, peerId, channelName);
            callNotifier.startChatActivity(this, this.peerProfile, String.format(ProgramHelper.getString(R.string.end_call_mask), DateHelper.formatDuration(this.elapsedSeconds * 1000, true)));
        }

        try {
            // Video is only shut down when either side had its camera on.
            if (callState.cameraState == 2 || callState.remoteVideoState == 2) {
                rtcEngine.disableVideo();
                rtcEngine.muteLocalVideoStream(true);
                rtcEngine.muteAllRemoteVideoStreams(true);
            }
        }catch (Exception e){
            AppLogger.logUntaggedError(e);
        }

        try {
            stopTimer();
            cancelNoAnswer();
            cancelBackgroundTimeout();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            rtcEngine.leaveChannel();
            // Finish is delayed 200 ms; scheduleFinish replaces any pending finish, so repeated
            // endCall calls still lead to one finish.
            if (!isFinishing())
                scheduleFinish(200);
        }catch (Exception e){
            AppLogger.logUntaggedError(e);
        }

        ProgramHelper.getProgramController().getAudioFocusWrapper().removeListener(audioFocusListener);
        ProgramHelper.getProgramController().getAudioFocusWrapper().abandonFocus();
        callListener = null;
        callNotifier.bindTalking(null);
    }

    /**
     * Ends the call from outside, moving the work to the UI thread; nothing is reported to the
     * listener, because callEnded is set before endCall, which therefore skips its reason 1
     * report.
     */
    public void endCallNotify(final boolean playSound){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playSound)
                    callState.playEndCallSound();
                callEnded = true;
                callNotifier.startChatActivity(ActivityTalking.this, peerProfile, String.format(ProgramHelper.getString(R.string.end_call_mask), DateHelper.formatDuration(elapsedSeconds*1000, true)));
                endCall();
            }
        });
    }

    /**
     * Hang-up by the user or by the duration limit: plays the end sound and reports reason 0 with
     * the duration captured first.
     */
    private void endCallByUser(){
        int duration = elapsedSeconds * 1000;
        callState.playEndCallSound();
        callEnded = true;
        if (callListener != null)
            callListener.onCallEnded(0, duration, peerId, channelName);
        callNotifier.startChatActivity(this, peerProfile, String.format(ProgramHelper.getString(R.string.end_call_mask), DateHelper.formatDuration(this.elapsedSeconds*1000, true)));
        endCall();
    }

    /**
     * Joins the channel and, on a non-zero result, retries every 500 ms until the join succeeds,
     * the call ends or the activity is finishing.
     */
    private void tryJoinChannel(){
        if (!isFinishing() && !callEnded) {
            int result = AgoraEngine.instance.joinChannel(rtcEngine, channelName);
            if (result != 0)
                retryHandler.postDelayed(retryRunnable, 500);
        }
    }

    /**
     * Video wins if either camera is on: local 1 with remote 2 still switches to video, and only
     * both at 1 selects voice.
     */
    private void updateCallMode(){
        if (callState.cameraState == 2 || callState.remoteVideoState == 2)
            switchToVideo();
        else
            switchToVoice();
    }

    /**
     * Gain applies the user's mic choice and unmutes the peer; Loss or LossTransient mutes both
     * directions; any other focus value leaves the engine unchanged.
     */
    private void updateAudioMute(){

        AudioFocusWrapper.EAudioFocus focus = ProgramHelper.getProgramController().getAudioFocusWrapper().getFocus();
        if (focus == AudioFocusWrapper.EAudioFocus.Gain)
        {
            rtcEngine.muteAllRemoteAudioStreams(false);
            rtcEngine.muteLocalAudioStream(!callState.isAudioEnabled());
        }
        else if (focus == AudioFocusWrapper.EAudioFocus.LossTransient || focus == AudioFocusWrapper.EAudioFocus.Loss)
        {
            rtcEngine.muteAllRemoteAudioStreams(true);
            rtcEngine.muteLocalAudioStream(true);
        }
    }

    /**
     * Calls the engine three times with alternating values; the last repeats the first, so the
     * route ends on isSpeakerOn().
     */
    private void updateSpeakerphone(){
        boolean audioRouteToSpeaker = callState.isSpeakerOn();
        rtcEngine.setEnableSpeakerphone(audioRouteToSpeaker);
        rtcEngine.setEnableSpeakerphone(!audioRouteToSpeaker);
        rtcEngine.setEnableSpeakerphone(audioRouteToSpeaker);
    }

    /**
     * Handlers are created with the activity, so their runnables run on the UI thread.
     */
    private Handler retryHandler = new Handler();
	private Runnable retryRunnable = new Runnable() {
		public void run() {
			tryJoinChannel();
		}
	};

    private Handler finishHandler = new Handler();
    private Runnable finishRunnable = new Runnable() {
        public void run() {
            // Leaves the channel again before finishing; does nothing if the activity is already
            // finishing.
            if (!isFinishing()) {
                if (rtcEngine != null)
                    rtcEngine.leaveChannel();
                finish();
            }
        }
    };

    private void scheduleFinish(int timeout){
        finishHandler.removeCallbacks(finishRunnable);
        finishHandler.postDelayed(finishRunnable, timeout);
    }

    private Handler backgroundHandler = new Handler();
    /**
     * Ends a call left in the background or without audio focus for 15 seconds, reporting reason 4
     * if it was still live.
     */
    private Runnable backgroundRunnable = new Runnable() {
        public void run() {
            try {
                if (!callEnded) {
                    callEnded = true;
                    if (callListener != null)
                        callListener.onCallEnded(4, elapsedSeconds * 1000, peerId, channelName);
                    callNotifier.startChatActivity(ActivityTalking.this, peerProfile, String.format(ProgramHelper.getString(R.string.end_call_mask), DateHelper.formatDuration(elapsedSeconds * 1000, true)));
                }
                endCall();
            }catch (Exception e){
                AppLogger.logUntaggedError(e);
            }
        }
    };

    /**
     * Does not remove an earlier post; the callEnded check and endCall's own guard keep repeated
     * runs from reporting twice.
     */
    private void scheduleBackgroundTimeout(int timeout){
        backgroundHandler.postDelayed(backgroundRunnable, timeout);
    }

    /**
     * Combines a SessionTimer and a ProfileTimer for the current profile into one TimedGroup for
     * the base class.
     */
    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    private void cancelBackgroundTimeout(){
        backgroundHandler.removeCallbacks(backgroundRunnable);
    }

    private AudioFocusWrapper.IAudioFocusWrapperListener audioFocusListener = new AudioFocusWrapper.IAudioFocusWrapperListener() {
        @Override
        public void onFocusChanged(AudioFocusWrapper.EAudioFocus newFocus) {
            // Focus changes are ignored once the call has ended.
            if (!callEnded) {
                if (newFocus == AudioFocusWrapper.EAudioFocus.Loss || newFocus == AudioFocusWrapper.EAudioFocus.LossTransient) {
                    updateAudioMute();
                    // In the background onPause has already scheduled the timeout, so only a
                    // foreground loss schedules it here.
                    if (!inBackground)
                        scheduleBackgroundTimeout(15000);
                } else if (newFocus == AudioFocusWrapper.EAudioFocus.Gain) {
                    // Without a listener the call may always resume.
                    boolean canContinue = callListener != null ? callListener.canResume(peerId) : true;
                    if (canContinue) {
                        if (!inBackground)
                            cancelBackgroundTimeout();
                        // Reapplies mode and mute at once, then the speaker route 200 ms later.
                        updateCallMode();
                        if (rootView != null)
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateSpeakerphone();
                                }
                            }, 200);
                    }
                    else{
                        // A refused resume ends the call without a listener report, since
                        // callEnded is set before endCall.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!callEnded) {
                                    callEnded = true;
                                    callNotifier.startChatActivity(ActivityTalking.this, peerProfile, String.format(ProgramHelper.getString(R.string.end_call_mask), DateHelper.formatDuration(elapsedSeconds * 1000, true)));
                                }
                                endCall();
                            }
                        });
                    }
                }
            }
        }
    };

    //************************************ARGORA**************************************************************************************************************************************

    private final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {
		@Override
		public void onError(int err) {
			super.onError(err);
			// Engine errors are only logged; they do not end the call.
			AppLogger.logDebug(String.format(Locale.ENGLISH, "Agora error: %d", err));
		}

		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onJoinChannelSuccess(channel, uid, elapsed);
			// Stored so onNetworkQuality can pick out reports about this client.
			localUid = uid;
		}

		@Override
		public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onRejoinChannelSuccess(channel, uid, elapsed);
			localUid = uid;
		}

        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // Only reports for this client count, given as uid 0 or as the joined uid; the worse
            // of send and receive quality is shown, and panels refresh only on a change.
            if (uid == 0 || localUid == uid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int quality = Math.max(txQuality, rxQuality);
                        if (quality != callState.quality) {
                            callState.quality = quality;
                            if (mode == CallMode.Voice)
                                voiceView.updateQuality();
                            else if (mode == CallMode.Video)
                                videoView.updateQuality();
                        }
                    }
                });
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            super.onUserOffline(uid, reason);
            // A peer leaving starts a 10-second no-answer timeout; if the peer rejoins in time,
            // onUserJoined cancels it.
            scheduleNoAnswer(10000);
        }

        @Override
		public synchronized void onUserJoined(int uid, int elapsed) {
			super.onUserJoined(uid, elapsed);
			cancelNoAnswer();
            if (durationTimer == null)
                startTimer();
            remoteUid = uid;
            callState.remoteJoined = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.setCameraEnabled(true);
                    voiceView.setCameraEnabled(true);
                    if (mode == CallMode.Video)
                        videoView.onMicClick();
                    else
                        voiceView.updateStatus();
                }
            });
		}

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            super.onUserMuteVideo(uid, muted);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callState != null) {
                        // Muted maps to camera state 1 and unmuted to 2; the mode is recomputed
                        // only when the state actually changes.
                        int videoState = muted ? 1 : 2;
                        if (videoState != callState.remoteVideoState){
                            callState.remoteVideoState = videoState;
                            updateCallMode();
                        }
                    }
                }
            });
        }

        @Override
		public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
			super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            if (!callEnded){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final SurfaceView remoteView = RtcEngine.CreateRendererView(getApplicationContext());
                        videoView.setBigVideo(remoteView);
                        rtcEngine.enableVideo();
                        if (rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, remoteUid)) < 0){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, remoteUid));
                                    remoteView.invalidate();
                                }
                            }, 500);
                        }else {
                            remoteView.invalidate();
                        }
                        updateCallMode();
                    }
                });
            }
		}
	};

    private Handler noAnswerHandler = new Handler();
    /**
     * Ends a call whose peer never joined or stayed away too long, reporting reason 3; it does
     * nothing after the call has ended.
     */
    private Runnable noAnswerRunnable = new Runnable() {
        public void run() {
            if (!callEnded) {
                callEnded = true;
                if (callListener != null)
                    callListener.onCallEnded(3, elapsedSeconds * 1000, peerId, channelName);
                callNotifier.startChatActivity(ActivityTalking.this, peerProfile, String.format(ProgramHelper.getString(R.string.end_call_mask), DateHelper.formatDuration(elapsedSeconds * 1000, true)));
                endCall();
            }
        }
    };

    private void cancelNoAnswer(){
        noAnswerHandler.removeCallbacks(noAnswerRunnable);
    }

    /**
     * Posts without removing an earlier post, so several may be pending; after the first one ends
     * the call, the callEnded check makes the rest do nothing.
     */
    private void scheduleNoAnswer(int timeout){
        noAnswerHandler.postDelayed(noAnswerRunnable, timeout);
    }

    //************************************ENDARGORA**************************************************************************************************************************************
}
