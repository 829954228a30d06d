/*
 * Hosts the outgoing call screen, swapping a voice panel and a video panel inside one root
 * FrameLayout. Both panels are built lazily on the call given by setCall. Mic and speaker taps
 * toggle the call, discard reaches the OutgoingCallListener, and the camera buttons switch mode,
 * with camera permission requested before entering video. pendingMode records the mode shown;
 * onResume restores it or picks one from the call direction, and onPause stops the preview when
 * video is shown. Call state changes go to the panel matching pendingMode.
 */
package com.zenvitor.android.agora;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class FragmentVoipOutgoing extends Fragment implements CallStateListener {
    private ActivityRinging.RingtonePlayer call;
    /**
     * Holds the mode last applied by setMode and is null until the first one. onResume, onPause
     * and onStateChanged all read it.
     */
    private CallMode pendingMode;
    private OutgoingCallListener listener;

    private FrameLayout rootLayout;

    private OutgoingCallPanel voiceView;
    private VideoOutgoingView videoView;

    /**
     * Created on first use and reused afterwards. Its camera button asks for CAMERA permission and
     * switches to video only when the result is a grant for CAMERA, so a denial leaves the voice
     * panel shown.
     */
    private OutgoingCallPanel getVoiceView() {
        if (voiceView == null) {
            voiceView = new OutgoingCallPanel(ProgramHelper.getContext(), call);
            voiceView.setListener(new OutgoingCallPanel.OutgoingListener() {
                @Override
                public void onMicClick() {
                    call.toggleMic();
                }

                @Override
                public void onDiscardClick() {
                    if (listener != null)
                        listener.onDiscard();
                }

                @Override
                public void onSpeakerClick() {
                    call.toggleSpeaker();
                }

                @Override
                public void onCameraClick() {
                    ProgramHelper.getProgramController().getPermissions().requestPermission(
                            getActivity(), EPermission.CAMERA, new IPermissionListener() {

                                @Override
                                public void onPermissionResult(EPermission permission, boolean isGranted, boolean report) {
                                    if (permission == EPermission.CAMERA && isGranted)
                                        setMode(CallMode.Video);
                                }
                            });
                }
            });
        }

        return voiceView;
    }

    /**
     * Created on first use. Its camera button returns to voice with no permission step.
     */
    private VideoOutgoingView getVideoView() {
        if (videoView == null) {
            videoView = new VideoOutgoingView(ProgramHelper.getContext(), call);
            videoView.setCallback(new VideoOutgoingView.VideoOutgoingCallback() {
                @Override
                protected void onMicClicked() {
                    call.toggleMic();
                }

                @Override
                protected void onDiscardClicked() {
                    if (listener != null)
                        listener.onDiscard();
                }

                @Override
                protected void onCameraClicked() {
                    setMode(CallMode.Voice);
                }
            });
        }
        return videoView;
    }

    public FragmentVoipOutgoing setCall(ActivityRinging.RingtonePlayer call) {
        this.call = call;
        return this;
    }

    public FragmentVoipOutgoing setListener(OutgoingCallListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voipoutgoing, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.pnlRoot);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the field before setMode forces a rebuild even when the mode is unchanged,
        // because setMode does nothing when pendingMode already equals the mode. Example: resuming
        // in Video re-adds the video view and calls updateUi again after onPause stopped the
        // preview.
        CallMode mode = pendingMode;
        pendingMode = null;
        if (mode == null)
            mode = call.getDirection() == 1 ? CallMode.Voice : CallMode.Video;
        setMode(mode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pendingMode is left as is, so onResume can restore the same mode.
        if (pendingMode == CallMode.Video)
            getVideoView().stopPreview();
    }

    /**
     * Skips all work when the mode is already shown. Otherwise it sets reason 2 for video or 1 for
     * voice on the call, replaces the root contents with that panel filling the layout, and
     * refreshes the panel. It needs rootLayout bound, so it only works after onViewCreated.
     */
    private void setMode(CallMode mode) {
        if (pendingMode != mode) {
            rootLayout.removeAllViews();
            switch (mode) {
                case Video:
                    call.setReason(2);
                    rootLayout.removeAllViews();
                    rootLayout.addView(getVideoView().getView(), new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    getVideoView().updateUi();
                    break;
                case Voice:
                    call.setReason(1);
                    rootLayout.removeAllViews();
                    rootLayout.addView(getVoiceView().getView(), new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    getVoiceView().show();
                    break;
            }
            pendingMode = mode;
        }
    }

    @Override
    public void onStateChanged(CallState state) {
        // Dispatches by the mode currently shown; each getter creates its panel if needed.
        switch (pendingMode) {
            case Video:
                getVideoView().onStateChanged(state);
                break;
            case Voice:
                getVoiceView().onStateChanged(state);
                break;
        }
    }

    private enum CallMode {
        Voice, Video
    }

    public interface OutgoingCallListener {
        void onDiscard();
    }
}
