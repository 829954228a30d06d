/*
 * Builds and drives the video variant of the outgoing call screen for one call, inflating its
 * layout once from the constructor. Camera, discard and mic taps go to a VideoOutgoingCallback set
 * by the owner. The switch-camera tap flips the call's active flag and reopens the camera.
 * updateUi fills name, avatar, status and mic icon, then shows a live camera preview on tablets
 * and a background-image layout elsewhere. A nested CameraSwitcher owns the camera controller,
 * picks an implementation by API level and may swap to the legacy controller on a camera event.
 */
package com.zenvitor.android.agora;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.camera.CameraApi21;
import com.zenvitor.android.help_classes.camera.CameraController;
import com.zenvitor.android.help_classes.camera.BaseCameraController;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

class VideoOutgoingView implements View.OnClickListener, CallStateListener {
    private final Context context;
    private final ActivityRinging.RingtonePlayer call;
    private View rootView;
    private TextView nameText;
    private TextView timeText;
    private TextView infoText;
    private ImageView cameraButton;
    private ImageView micButton;
    private ImageView switchCameraButton;
    private ImageView avatarView;
    private ImageView avatarBackgroundView;
    private ImageView discardButton;
    private View headerPanel;
    private View avatarBackPanel;
    private RelativeLayout videoParent;
    private CameraSwitcher cameraSwitcher;

    private VideoOutgoingCallback callback;

    VideoOutgoingView(Context context, ActivityRinging.RingtonePlayer call) {
        this.context = context;
        this.call = call;
        // Inflating here means the views and camera switcher already exist when setCallback,
        // updateUi or stopPreview is called.
        getView();
    }

    public void setCallback(VideoOutgoingCallback callback) {
        this.callback = callback;
    }

    /**
     * Inflates and binds only once, with a null parent; later calls return the same root.
     */
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_voipvideooutgoing, null);
            bindViews(rootView);
            setupListeners();
        }
        return rootView;
    }

    private void bindViews(View view) {
        nameText = (TextView) view.findViewById(R.id.txtName);
        timeText = (TextView) view.findViewById(R.id.txtTime);
        infoText = (TextView) view.findViewById(R.id.txtInfo);
        avatarView = (ImageView) view.findViewById(R.id.imgAva);
        avatarBackgroundView = (ImageView) view.findViewById(R.id.imgAvaBackground);
        avatarBackPanel = view.findViewById(R.id.pnlBackAva);
        switchCameraButton = (ImageView) view.findViewById(R.id.btnSwitchCamera);
        cameraButton = (ImageView) view.findViewById(R.id.btnCamera);
        micButton = (ImageView) view.findViewById(R.id.btnMic);
        discardButton = (ImageView) view.findViewById(R.id.btnDiscard);
        headerPanel = view.findViewById(R.id.pnlHeader);
        videoParent = (RelativeLayout) view.findViewById(R.id.pnlVideoParent);
    }

    private void setupListeners() {
        cameraButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);

        // The camera button starts disabled, although it keeps its click listener.
        ViewHelper.setViewEnabled(cameraButton, false);
        // Created after videoParent is bound, because its constructor attaches the preview to that
        // container.
        cameraSwitcher = new CameraSwitcher(videoParent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cameraButton.getId()) {
            if (callback != null)
                callback.onCameraClicked();
        } else if (v.getId() == discardButton.getId()) {
            if (callback != null)
                callback.onDiscardClicked();
        } else if (v.getId() == switchCameraButton.getId()) {
            // Flips the call's active flag, which CameraSwitcher.queryOption reports for
            // preference 1 (active gives 1, inactive gives 2). It then calls openCamera again.
            call.setActive(!call.isActive());
            cameraSwitcher.startPreview();
        } else if (v.getId() == micButton.getId()) {
            if (callback != null)
                callback.onMicClicked();
            // Refreshed after the callback so it follows the toggled state. An enabled mic shows
            // the microphone-off drawable and a disabled one shows microphone-on.
            updateMicIcon();
        }
    }

    private void updateMicIcon() {
        micButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(
                call.isMicEnabled() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on));
    }

    @Override
    public void onStateChanged(CallState state) {
        if (infoText != null)
            infoText.setText(call.getStatusText());
    }

    /**
     * Banned profiles (flag 128 with see-all-chats off) get a fixed drawable and no avatar load. A
     * tablet device selects the video layout; any other device gets the voice layout.
     */
    public void updateUi() {
        rootView.setVisibility(View.VISIBLE);
        nameText.setText(call.getDisplayName());
        if (ProfileHelper.hasFlags((ProfileAccessor) call.getPeerUser(), 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
            ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatarView);
        else
            call.loadPeerAvatar(avatarListener);
        infoText.setText(call.getStatusText());
        updateMicIcon();
        if (My.Device.isTablet(ProgramHelper.getContext()))
            showVideoLayout();
        else
            showVoiceLayout();
    }

    /**
     * Clears the header background, hides the video area and shows the background image. The image
     * is loaded from the peer through backgroundListener.
     */
    private void showVoiceLayout() {
        headerPanel.setBackground(null);
        avatarBackgroundView.setVisibility(View.VISIBLE);
        videoParent.setVisibility(View.GONE);
        call.loadPeerImage(backgroundListener);
    }

    private void showVideoLayout() {
        headerPanel.setBackgroundResource(R.drawable.gradient_dark);
        // The switch button is visible only when the controller reports more than one camera; a
        // count of 0 or 1 hides it.
        switchCameraButton.setVisibility(cameraSwitcher.getCameraState() <= 1 ? View.GONE : View.VISIBLE);
        videoParent.setVisibility(View.VISIBLE);
        avatarBackgroundView.setVisibility(View.GONE);
        cameraSwitcher.startPreview();
    }

    private FileImageListener avatarListener = new FileImageListener() {
        @Override
        public void onStart() {
            super.onStart();
            ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, avatarView);
        }

        @Override
        public void onRemoteFile(RemoteFileArgs fileArgs) {
            super.onRemoteFile(fileArgs);
            if (fileArgs.isDownloaded())
                ImageLoaderHelper.displayFile(fileArgs.getFile(), avatarView);
            else
                onStart();
        }
    };

    /**
     * Same placeholder-then-file pattern as avatarListener, but for the full background image
     * view.
     */
    private FileImageListener backgroundListener = new FileImageListener() {
        @Override
        public void onStart() {
            super.onStart();
            ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, avatarBackgroundView);
        }

        @Override
        public void onRemoteFile(RemoteFileArgs fileArgs) {
            super.onRemoteFile(fileArgs);
            if (fileArgs.isDownloaded())
                ImageLoaderHelper.displayFile(fileArgs.getFile(), avatarBackgroundView);
            else
                onStart();
        }
    };

    /**
     * Called by the owning fragment on pause while video is shown.
     */
    public void stopPreview() {
        cameraSwitcher.stopPreview();
    }

    abstract static class VideoOutgoingCallback {
        protected abstract void onMicClicked();

        protected abstract void onDiscardClicked();

        protected abstract void onCameraClicked();
    }

    /**
     * Owns the camera controller and answers its callbacks, reaching back into the outer view for
     * layout changes.
     */
    private class CameraSwitcher implements BaseCameraController.CameraCallback {
        private BaseCameraController camera;
        private RelativeLayout container;

        CameraSwitcher(RelativeLayout parent) {
            this.container = parent;
            // LOLLIPOP and later use CameraApi21; older versions use CameraController.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                camera = new CameraApi21();
            else
                camera = new CameraController();
            camera.attachPreview(container, this);
        }

        private int getCameraState() {
            return camera.getCameraCount();
        }

        private void startPreview() {
            camera.openCamera();
        }

        private void stopPreview() {
            camera.stop();
        }

        /**
         * Event 1 with preferred facing other than 1 stops and releases the current controller,
         * replaces it with the legacy CameraController, attaches that to the same container with
         * this callback and opens it. Event 1 with facing 1 falls back to the voice layout. Event
         * 2 hides the switch button, and other events are ignored.
         */
        @Override
        public void onEvent(int event) {
            switch (event) {
                case 1:
                    if (camera.getPreferredFacing() != 1) {
                        // switch over to the legacy camera implementation
                        camera.stop();
                        camera.releaseCamera();
                        camera = null;
                        camera = new com.zenvitor.android.help_classes.camera.CameraController();
                        camera.attachPreview(container, this);
                        camera.openCamera();
                    } else
                        VideoOutgoingView.this.showVoiceLayout();
                    break;
                case 2:
                    VideoOutgoingView.this.switchCameraButton.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public int queryOption(int preference) {
            // Only preference 1 is answered, from the call's active flag; any other preference
            // returns 0.
            int result = 0;
            switch (preference) {
                case 1:
                    result = VideoOutgoingView.this.call.isActive() ? 1 : 2;
            }
            return result;
        }
    }
}
