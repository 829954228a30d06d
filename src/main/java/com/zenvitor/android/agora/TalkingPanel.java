/*
 * Drives the in-call video screen on an existing root view. It binds the controls, hosts the local
 * and remote SurfaceViews in two frame panels, and arranges them from the camera and remote-video
 * states held in the shared callInfo. Taps on either video panel toggle the control bar through a
 * Handler-posted runnable that runs a fade animation. The started flag makes a pending run do
 * nothing once the panel is hidden. onReady shows the screen and refreshes name, avatar, time, mic
 * icon, status, quality and layout; onCameraClick hides it and resets the control state. Button
 * taps are forwarded to a TalkingListener.
 */
package com.zenvitor.android.agora;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

public class TalkingPanel implements View.OnClickListener {
    private Context context;
    private View rootView;

    private ImageView btnCamera;
    private ImageView btnMic;
    private ImageView btnDiscard;
    private ImageView btnSwitchCamera;
    private ImageView imgAva;
    private TextView txtName;
    private TextView txtTime;
    private TextView txtInfo;
    private View pnlBackAva;
    private View pnlHeader;
    private FrameLayout pnlVideoBig;
    private FrameLayout pnlVideoSmall;
    private SurfaceView videoSmall;
    private SurfaceView videoBig;
    private ImageView imgQuality;
    private View pnlControls;
    private View pnlTimeQuality;
    /**
     * Animator currently fading the controls, or null. It is cancelled before each new toggle so a
     * new fade does not run on top of an old one.
     */
    private AnimatorSet controlsAnimator;
    /**
     * When true the control bar ends up GONE, when false VISIBLE; it flips on each tap of a video
     * panel.
     */
    private boolean controlsPanelIsVisible;
    private TalkingListener listener;
    private int videoSmallWidth;
    private int videoSmallHeight;
    private final ActivityTalking.CallState callInfo;
    /**
     * Set by onReady and cleared by onCameraClick; HideRun returns early while it is false.
     */
    private boolean started;

    public TalkingPanel(Context context, View rootView, ActivityTalking.CallState callInfo) {
        this.context = context;
        this.callInfo = callInfo;
        this.rootView = rootView;
        // The small preview is a third of the screen width with a 4:5 width-to-height ratio. For
        // example, a 1080 px wide screen gives 356 x 445 px.
        videoSmallWidth = (int) (My.Device.getScreenWidth() * 0.33f);
        videoSmallHeight = (int) (videoSmallWidth * 1.25f);
        // callInfo is assigned before this because setupListeners immediately reads it through
        // onMicClick and layout.
        bindViews(this.rootView);
        setupListeners();
    }

    public void setListener(TalkingListener value) {
        listener = value;
    }

    private void bindViews(View rootView) {
        pnlTimeQuality = rootView.findViewById(R.id.pnlTimeQuality);
        txtName = (TextView) rootView.findViewById(R.id.txtName);
        txtTime = (TextView) rootView.findViewById(R.id.txtTime);
        imgQuality = (ImageView) rootView.findViewById(R.id.imgQuality);
        txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
        imgAva = (ImageView) rootView.findViewById(R.id.imgAva);
        pnlBackAva = rootView.findViewById(R.id.pnlBackAva);
        btnSwitchCamera = (ImageView) rootView.findViewById(R.id.btnSwitchCamera);
        pnlControls = rootView.findViewById(R.id.pnlControls);
        btnCamera = (ImageView) rootView.findViewById(R.id.btnCamera);
        btnMic = (ImageView) rootView.findViewById(R.id.btnMic);
        btnDiscard = (ImageView) rootView.findViewById(R.id.btnDiscard);
        pnlVideoBig = (FrameLayout) rootView.findViewById(R.id.pnlVideoBig);
        pnlVideoSmall = (FrameLayout) rootView.findViewById(R.id.pnlVideoSmall);
        pnlHeader = rootView.findViewById(R.id.pnlHeader);
    }

    private void setupListeners() {
        btnCamera.setOnClickListener(this);
        btnMic.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);
        btnDiscard.setOnClickListener(this);
        pnlVideoBig.setOnClickListener(this);
        pnlVideoSmall.setOnClickListener(this);
        // Applies the initial status text and video arrangement before anything is shown.
        onMicClick();
        layout();
    }

    /**
     * Refreshes the status line from whether the remote side has joined. Before it joins, a
     * waiting message shows and the time/quality strip is INVISIBLE, keeping its space. Afterwards
     * the message is cleared and the strip is shown.
     */
    public void onMicClick() {
        if (txtInfo != null) {
            if (!callInfo.isRemoteJoined()) {
                txtInfo.setText(ProgramHelper.getString(R.string.waiting_opponent));
                pnlTimeQuality.setVisibility(View.INVISIBLE);
            } else {
                txtInfo.setText("");
                pnlTimeQuality.setVisibility(View.VISIBLE);
            }
            txtInfo.invalidate();
        }
    }

    /**
     * Picks one of four arrangements from callInfo. Of the camera and remote-video state values,
     * only 2 selects a video arrangement.
     */
    private void layout() {
        if (rootView == null)
            return;

        // Disabled remote video overrides the camera state: the big panel shows, the small preview
        // is removed and the avatar backdrop is visible.
        if (callInfo.isRemoteVideoDisabled()) {
            ViewHelper.setVisibility(pnlVideoBig, View.VISIBLE);
            ViewHelper.setVisibility(pnlVideoSmall, View.GONE);
            pnlBackAva.setVisibility(View.VISIBLE);
        } else {
            if (callInfo.getCameraState() == 2) {
                if (callInfo.getRemoteVideoState() == 2 && callInfo.isRemoteJoined()) {
                    // Remote is Ready, switch cameras
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pnlVideoSmall.getLayoutParams();
                    // The local preview shrinks to the precomputed corner size and is raised from
                    // the bottom by the indent_90 dimension.
                    lp.width = videoSmallWidth;
                    lp.height = videoSmallHeight;
                    lp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_90));
                    pnlVideoSmall.setLayoutParams(lp);

                    ViewHelper.setVisibility(pnlVideoBig, View.VISIBLE);
                    ViewHelper.setVisibility(pnlVideoSmall, View.VISIBLE);
                    pnlBackAva.setVisibility(View.INVISIBLE);
                } else {
                    // Remote is Not Ready and our camera is ON
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pnlVideoSmall.getLayoutParams();
                    // -1 is MATCH_PARENT, so the local preview fills its parent while the big
                    // panel is removed and the avatar backdrop shows.
                    lp.width = -1;
                    lp.height = -1;
                    lp.setMargins(0, 0, 0, 0);
                    pnlVideoSmall.setLayoutParams(lp);

                    ViewHelper.setVisibility(pnlVideoSmall, View.VISIBLE);
                    ViewHelper.setVisibility(pnlVideoBig, View.GONE);
                    pnlBackAva.setVisibility(View.VISIBLE);
                }
            } else { // camera is off
                if (callInfo.getRemoteVideoState() == 2) { // show big and remove little
                    ViewHelper.setVisibility(pnlVideoBig, View.VISIBLE);
                    ViewHelper.setVisibility(pnlVideoSmall, View.GONE);
                    pnlBackAva.setVisibility(View.INVISIBLE);
                } else { // show Avatar
                    // Only the backdrop changes here; both video panels keep whatever visibility
                    // an earlier call left.
                    pnlBackAva.setVisibility(View.VISIBLE);
                }
            }
        }
        // Requests a new layout pass on the whole root so the changed sizes, margins and
        // visibilities are applied together.
        rootView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Id-based dispatch. The switch-camera button forwards to TalkingListener.onReady, whose
        // default body is empty, and a tap on either video panel toggles the controls.
        if (v.getId() == btnCamera.getId()) {
            if (listener != null)
                listener.onCameraClick();
        } else if (v.getId() == btnDiscard.getId()) {
            if (listener != null)
                listener.onDiscardClick();
        } else if (v.getId() == btnSwitchCamera.getId()) {
            if (listener != null) {
                listener.onReady();
            }
        } else if (v.getId() == btnMic.getId()) {
            if (listener != null)
                listener.onMicClick();
            // The icon is redrawn after the listener so it reflects any change to callInfo's audio
            // flag.
            updateMicIcon();
        } else if (v.getId() == pnlVideoBig.getId() || v.getId() == pnlVideoSmall.getId()) {
            toggleControls();
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the panel, and HideRun runs on that thread.
     */
    private final Handler HideHandler = new Handler();
    private final Runnable HideRun = new Runnable() {
        public void run() {
            // Does nothing if onCameraClick cleared started after this run was posted.
            if (!started)
                return;

            // Resets the bar to opaque and visible so either animation starts from a known state.
            pnlControls.setAlpha(1f);
            pnlControls.setVisibility(View.VISIBLE);
            // toggleControls has already flipped the flag: true fades the bar out over 200 ms,
            // false fades it in over 100 ms.
            if (controlsPanelIsVisible) {
                controlsAnimator = AnimationHelper.createHideAnimation(pnlControls, animationListener);
                controlsAnimator.setDuration(200);
                controlsAnimator.start();
            } else {
                controlsAnimator = AnimationHelper.createShowAnimation(pnlControls, animationListener);
                controlsAnimator.setDuration(100);
                controlsAnimator.start();
            }
        }
    };

    private void toggleControls() {
        // Flips the flag first, then lets HideRun animate toward the new state.
        controlsPanelIsVisible = !controlsPanelIsVisible;
        stopRestartWaiting(true);
    }

    /**
     * First cancels any pending HideRun and any running animator. Then it either schedules an
     * animated change (true) or, as onReady does, snaps the bar to its target visibility at full
     * alpha (false).
     */
    private void stopRestartWaiting(boolean value) {
        SetIntervalForHide(false);
        if (controlsAnimator != null) {
            controlsAnimator.cancel();
            controlsAnimator = null;
        }

        if (value) {
            SetIntervalForHide(true);
        } else {
            pnlControls.setAlpha(1f);
            pnlControls.setVisibility(controlsPanelIsVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Schedules or cancels the delayed update of the control panel.
     *
     * @param value true to schedule the update, false to cancel a pending one
     */
    private void SetIntervalForHide(boolean value) {
        // The 1 ms delay only moves the run onto the handler's queue instead of running it inline.
        if (value)
            HideHandler.postDelayed(HideRun, 1);
        else
            HideHandler.removeCallbacks(HideRun);
    }

    /**
     * Sets the camera icon: state 2 shows camera_on and any other value camera_off. It then
     * re-runs layout, because the camera state also picks the video arrangement.
     */
    public void onDiscardClick() {
        if (btnCamera != null) {
            int res = callInfo.getCameraState() == 2 ? R.drawable.ic_voip_camera_on : R.drawable.ic_voip_camera_off;
            btnCamera.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(res));
        }
        layout();
    }

    public void onReady() {
        // Must be set before the steps below so that later HideRun posts take effect.
        started = true;
        rootView.setVisibility(View.VISIBLE);
        txtName.setText(callInfo.getPeerName());
        if (ProfileHelper.hasFlags((ProfileAccessor) callInfo.getPeerProfile(), 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
            ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, imgAva);
        else
            callInfo.loadPeerAvatar(avatarListener);
        updateTimeText();
        // Snaps rather than animates. With the flag false, its initial value and the value
        // onCameraClick restores, the bar becomes visible immediately.
        stopRestartWaiting(false);
        updateMicIcon();
        onMicClick();
        updateQuality();
        // Runs last so the camera icon and video arrangement reflect callInfo after everything
        // else has been refreshed.
        onDiscardClick();
    }

    public void onCameraClick() {
        // Clears started and cancels any pending run before hiding, so no queued toggle animates a
        // hidden panel. Resetting the flag makes the next onReady show the controls.
        started = false;
        SetIntervalForHide(false);
        controlsPanelIsVisible = false;
        rootView.setVisibility(View.GONE);
    }

    //region PRIVATE
    private void updateMicIcon() {
        // When audio is enabled the microphone_off drawable is shown; otherwise microphone_on is
        // shown.
        btnMic.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(callInfo.isAudioEnabled() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on));
    }

    /**
     * Shows the placeholder while the avatar loads, then the downloaded file, or the placeholder
     * again if the file is not downloaded.
     */
    private FileImageListener avatarListener = new FileImageListener() {
        @Override
        public void onStart() {
            super.onStart();
            ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, imgAva);
        }

        @Override
        public void onRemoteFile(RemoteFileArgs value) {
            super.onRemoteFile(value);
            if (value.isDownloaded())
                ImageLoaderHelper.displayFile(value.getFile(), imgAva);
            else
                onStart();
        }
    };
    //endregion

    public void updateTimeText() {
        if (txtTime != null) {
            // Text and colour are both re-read on every call, so the caller decides how often the
            // time refreshes.
            txtTime.setText(callInfo.getDurationText());
            txtTime.setTextColor(callInfo.getQualityColor());
        }
    }

    public void setSmallVideo(SurfaceView videoSmall) {
        this.videoSmall = videoSmall;
        // removeAllViews keeps at most one surface in the panel; a new surface replaces the old
        // one and fills the frame.
        pnlVideoSmall.removeAllViews();
        pnlVideoSmall.addView(this.videoSmall, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setBigVideo(SurfaceView videoBig) {
        this.videoBig = videoBig;
        pnlVideoBig.removeAllViews();
        pnlVideoBig.addView(this.videoBig, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getBigVideo() {
        // Null until setBigVideo has been called.
        return videoBig;
    }

    public void setCameraEnabled(boolean value) {
        // Only the enabled state changes here; onDiscardClick sets the icon.
        ViewHelper.setEnabled(btnCamera, value);
    }

    private final AnimationHelper.IAnimationListener animationListener = new AnimationHelper.IAnimationListener() {
        @Override
        public void onAnimationFinished() {
            // Clears the reference so stopRestartWaiting has no finished animator to cancel. After
            // a fade-out the bar is then removed from layout with GONE.
            controlsAnimator = null;
            if (controlsPanelIsVisible)
                pnlControls.setVisibility(View.GONE);
        }
    };

    public void updateQuality() {
        // The quality icon resource is read from callInfo on each call.
        ImageLoaderHelper.displayResource(callInfo.getQualityIconRes(), imgQuality);
    }

    /**
     * onReady is optional with an empty default; the other three callbacks must be implemented.
     */
    public static abstract class TalkingListener {
        protected void onReady() {
        }

        protected abstract void onMicClick();

        protected abstract void onDiscardClick();

        protected abstract void onCameraClick();
    }
}
