/*
 * Hold-to-record voice button. A press asks for RECORD_AUDIO permission and starts a
 * VoiceInputController recording. Dragging beyond a margin around the button and releasing there
 * cancels, while releasing inside hands off the clip when the recorder reports a signal. The
 * recorder is created lazily from the ChatRoom's profile, and its callbacks restore the button and
 * header and report back through VoiceInputListener. The recording and permissionGranted flags
 * together gate every move, release and cancel event, and a DelayedValueSetter built with 1000
 * passes the values 2 and 0 submitted here on to onRecordProgress.
 */
package com.zenvitor.android.controllers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.help_classes.DelayedValueSetter;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

public class VoiceRecordControl implements View.OnClickListener, View.OnTouchListener {
    private final View view;
    private View recordButton;
    private View header;
    private TextView recordLabel;
    private ImageView recordIcon;
    private VoiceInputController recorder;
    /**
     * Lazy cache where 0 means not yet computed; getThreshold fills it.
     */
    private float threshold;
    /**
     * True from a granted press until a release, cancel, timeout or reset. Events other than a
     * press are ignored while it is false.
     */
    private boolean recording;
    private HudRootView hud;
    private VoiceInputListener listener;
    private final ChatRoom chatSource;

    /**
     * Cleared on every press and set only inside the permission callback, so releases and moves
     * that arrive before the grant are ignored.
     */
    private boolean permissionGranted;
    /**
     * Values submitted here reach the listener's onRecordProgress. A press and each move submit 2,
     * and several of the paths that end a recording submit 0.
     */
    private final DelayedValueSetter timer = new DelayedValueSetter(new DelayedValueSetter.ValueListener() {
        @Override
        public void onValueChanged(int value) {
            if (listener != null)
                listener.onRecordProgress(value);
        }
    }, 1000);

    public VoiceRecordControl(ChatRoom messenger, View view, VoiceInputListener listener) {
        this.view = view;
        this.listener = listener;
        this.chatSource = messenger;

        findViews();
        bindListeners();
        // Applies the idle look. The views must already be found, because setRecording styles
        // them.
        setRecording(false);
    }

    /**
     * Created once, on first use. It needs the room's profile and the hud view found in findViews,
     * and it is given the room tag as owner id.
     */
    private VoiceInputController getRecorder() {
        if (recorder == null) {
            recorder = new VoiceInputController(chatSource.getProfile2(), hud, ProgramHelper.getContext(), new com.zenvitor.android.controllers.VoiceInputController.VoiceInputListener() {
                @Override
                public void onVoiceTapped() {
                    // Ends the recording: progress 0, idle look, button enabled again, header
                    // shown.
                    if (listener != null)
                        listener.onRecordFinish();
                    timer.submit(0);
                    setRecording(false);
                    recordButton.setEnabled(true);
                    header.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVoiceSent(String entityId, int duration, String arg1, String arg2) {
                    // The send path builds a FileMessage from the room tag, the entity id it
                    // receives and the duration, and hands it to onVoiceFeedback.
                    if (listener != null)
                        listener.onVoiceFeedback(new FileMessage(chatSource.getTag(), entityId, duration));
                    recordButton.setEnabled(true);
                    header.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVoiceDiscarded() {
                    if (listener != null)
                        listener.onRecordFinish();
                    recordButton.setEnabled(true);
                    header.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTimeout() {
                    // Only while still recording, this runs the same steps as a release inside
                    // with a signal: cancelRecording, the button disabled, then handleInput with
                    // sampleRate 2.
                    if (recording) {
                        setRecording(false);
                        getRecorder().cancelRecording();
                        HudInputVoiceArgs args = new HudInputVoiceArgs();
                        args.sampleRate = 2;
                        recordButton.setEnabled(false);
                        getRecorder().handleInput(args);
                    }
                }
            }, chatSource.getProfile2().getSettings().getRecordOptions(), false, true, false, chatSource, false, null);
            recorder.setOwnerId(chatSource.getTag());
            recorder.setPathMode(1);
        }
        return recorder;
    }

    /**
     * The margin is 10% of the screen height, computed on the first call. For example, a 2000 px
     * screen gives 200 px, so a release more than 200 px outside the button cancels.
     */
    private float getThreshold() {
        if (threshold == 0)
            threshold = My.Device.getScreenHeight() * 0.1f;
        return threshold;
    }

    private void findViews() {
        recordButton = view.findViewById(R.id.btnRecordAudio);
        header = view.findViewById(R.id.txtHeader);
        recordLabel = (TextView) view.findViewById(R.id.txtRecordAudio);
        recordIcon = (ImageView) view.findViewById(R.id.imgRecordAudio);
        hud = (HudRootView) view.findViewById(R.id.viewHud);
    }

    private void bindListeners() {
        recordButton.setOnTouchListener(this);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE rather than GONE keeps the panel's space in the layout.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the room's media server even when nothing is recording. The reset in cancelIfActive
     * runs only if the recorder exists and its HUD is visible.
     */
    public void stopRecording() {
        chatSource.getMediaServer().stop();
        cancelIfActive();
    }

    // <====== region implementation of OnTouchListener
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the record button are handled. handleTouch always returns true, so the
        // press is consumed and the later move and release events of the gesture arrive here.
        return v.getId() == recordButton.getId() && handleTouch(v, event);
    }

    private boolean handleTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared before each request so that a grant from an earlier press cannot carry
                // over.
                permissionGranted = false;
                ProgramHelper.getApp().getPermissionManager().request(ProgramHelper.getApp().getCurrentActivity(), EPermission.RECORD_AUDIO, new IPermissionListener() {
                    @Override
                    public void onPermissionResult(EPermission ePermission, boolean hasPermission, boolean showRationale) {
                        // Recording starts only when permission is granted with no rationale
                        // pending, and only if the recorder's isShortRecording returns true.
                        if (ePermission == EPermission.RECORD_AUDIO && hasPermission && !showRationale) {
                            permissionGranted = true;
                            if (getRecorder().isShortRecording()) {
                                if (listener != null)
                                    listener.onRecordStart();
                                timer.submit(2);
                                header.setVisibility(View.GONE);
                                setRecording(true);
                                HudInputVoiceArgs args = new HudInputVoiceArgs();
                                // The press path passes sampleRate 0 to handleInput.
                                args.sampleRate = 0;
                                getRecorder().handleInput(args);
                            }
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                // Releases are ignored unless a granted recording is in progress.
                if (recording && permissionGranted) {
                    setRecording(false);
                    // Recording is cancelled on the recorder before handleInput chooses between
                    // the release cases.
                    getRecorder().cancelRecording();
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    // Outside test against the threshold margin. With a 100x60 button and a 200
                    // margin, x=-250 or y=261 counts as outside, while x=-150 stays inside.
                    if ((event.getX() < (0 - getThreshold())
                            || event.getY() < (0 - getThreshold()))
                            || (event.getX() > (view.getWidth() + getThreshold())
                            || event.getY() > (view.getHeight() + getThreshold()))) {
                        /* CANCELED */
                        args.sampleRate = 1;
                        // An outside release passes sampleRate 1, shows the header again and
                        // reports onRecordFinish.
                        getRecorder().handleInput(args);
                        header.setVisibility(View.VISIBLE);
                        if (listener != null)
                            listener.onRecordFinish();
                    } else {
                        // Inside release with a signal: sampleRate 2 is passed and the button
                        // stays disabled until a recorder callback enables it. Without a signal:
                        // sampleRate 1 is passed, the header returns, and a toast appears if
                        // isRecorded reports that something was recorded.
                        if (getRecorder().hasSignal()) {
                            args.sampleRate = 2;
                            recordButton.setEnabled(false);
                        } else {
                            if (getRecorder().isRecorded())
                                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
                            if (listener != null)
                                listener.onRecordFinish();
                            args.sampleRate = 1;
                            header.setVisibility(View.VISIBLE);
                        }
                        getRecorder().handleInput(args);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording && permissionGranted) {
                    // Each move submits 2 to the progress timer again.
                    timer.submit(2);
                    /* MOVING */
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    if ((event.getX() < (0 - getThreshold())
                            || event.getY() < (0 - getThreshold()))
                            || (event.getX() > (view.getWidth() + getThreshold())
                            || event.getY() > (view.getHeight() + getThreshold()))) {
                        // Moves pass sampleRate 3, with channels 1 outside the margin and 0 inside
                        // it.
                        args.sampleRate = 3;
                        args.channels = 1;
                        getRecorder().handleInput(args);
                    } else {
                        args.sampleRate = 3;
                        args.channels = 0;
                        getRecorder().handleInput(args);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (recording && permissionGranted) {
                    // A cancelled gesture submits 0, restores the idle look, passes sampleRate 1
                    // and shows the header. Unlike a release, it does not call cancelRecording
                    // first.
                    timer.submit(0);
                    setRecording(false);
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    args.sampleRate = 1;
                    getRecorder().handleInput(args);
                    header.setVisibility(View.VISIBLE);
                    if (listener != null)
                        listener.onRecordFinish();
                }
                break;
        }
        // Always true, so the button consumes the touch event even when nothing was handled.
        return true;
    }

    /**
     * Switches the label, icon and background between the red recording look and the white idle
     * look. It loads a bitmap from resources on every call.
     */
    private void setRecording(boolean value) {
        recording = value;
        if (recording) {
            recordLabel.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
            recordIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_white));
            recordButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_red);
        } else {
            recordLabel.setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
            recordIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_red));
            recordButton.setBackgroundResource(R.drawable.btn_bordered_white);
        }
    }

    /**
     * Returns whether anything was reset. It restores the same idle state the recorder callbacks
     * do: progress 0, button enabled, header shown, and onRecordFinish reported.
     */
    private boolean cancelIfActive() {
        boolean result = false;
        if (recorder != null && recorder.isHudVisible()) {
            result = true;
            recorder.reset();
            setRecording(false);
            timer.submit(0);
            recordButton.setEnabled(true);
            header.setVisibility(View.VISIBLE);
            if (listener != null)
                listener.onRecordFinish();
        }
        return result;
    }

    /**
     * Callbacks through which the owner learns of progress, the finished clip, and when recording
     * starts and ends.
     */
    public interface VoiceInputListener {
        void onRecordProgress(int value);

        void onVoiceFeedback(FileMessage feedback);

        void onRecordStart();

        void onRecordFinish();
    }
}
