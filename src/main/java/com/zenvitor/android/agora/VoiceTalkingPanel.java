/*
 * Drives the in-call voice screen on an existing root view. It binds the name, avatar, time,
 * quality and status views plus the camera, mic, speaker and hang-up buttons, and forwards button
 * taps to a VoiceListener. All displayed state comes from the shared callInfo. show() makes the
 * view visible and refreshes every element from it. updateStatus, updateTimeText, updateQuality
 * and updateSpeakerIcon can also be called on their own to refresh single parts. hide() sets the
 * root to GONE.
 */
package com.zenvitor.android.agora;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

public class VoiceTalkingPanel implements View.OnClickListener {
    private Context context;
    private View rootView;

    private ImageView btnCamera;
    private ImageView btnMic;
    private ImageView btnDiscard;
    private ImageView btnSpeacker;
    private ImageView imgAva;
    private TextView txtName;
    private TextView txtTime;
    private TextView txtInfo;
    private ImageView imgQuality;
    private View pnlTimeQuality;
    private VoiceListener listener;
    private final ActivityTalking.CallState callInfo;

    public VoiceTalkingPanel(Context context, View rootView, ActivityTalking.CallState callInfo) {
        this.context = context;
        this.callInfo = callInfo;
        this.rootView = rootView;
        bindViews(this.rootView);
        // Click handlers are attached at construction, so taps are routed even before show() runs.
        setupListeners();
        getView();
    }

    public void setListener(VoiceListener value) {
        listener = value;
    }

    public View getView() {
        return rootView;
    }

    private void bindViews(View rootView) {
        pnlTimeQuality = rootView.findViewById(R.id.pnlTimeQuality);
        txtName = (TextView) rootView.findViewById(R.id.txtName);
        txtTime = (TextView) rootView.findViewById(R.id.txtTime);
        imgQuality = (ImageView) rootView.findViewById(R.id.imgQuality);
        txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
        imgAva = (ImageView) rootView.findViewById(R.id.imgAva);
        btnCamera = (ImageView) rootView.findViewById(R.id.btnCamera);
        btnMic = (ImageView) rootView.findViewById(R.id.btnMic);
        btnSpeacker = (ImageView) rootView.findViewById(R.id.btnSpeacker);
        btnDiscard = (ImageView) rootView.findViewById(R.id.btnDiscard);
    }

    private void setupListeners() {
        btnCamera.setOnClickListener(this);
        btnMic.setOnClickListener(this);
        btnSpeacker.setOnClickListener(this);
        btnDiscard.setOnClickListener(this);
    }

    public void updateQuality() {
        // The quality icon resource is re-read from callInfo on each call.
        ImageLoaderHelper.displayResource(callInfo.getQualityIconRes(), imgQuality);
    }

    public void updateStatus() {
        // Before the remote side joins, a waiting message shows and the time/quality strip is
        // INVISIBLE, keeping its space. After it joins, the message is emptied and the strip
        // shown.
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

    @Override
    public void onClick(View v) {
        // Dispatch by view id. With no listener the callback is skipped, but the speaker and mic
        // icons are still refreshed.
        if (v.getId() == btnCamera.getId()) {
            if (listener != null)
                listener.onCameraClick();
        } else if (v.getId() == btnDiscard.getId()) {
            if (listener != null)
                listener.onDiscardClick();
        } else if (v.getId() == btnSpeacker.getId()) {
            if (listener != null)
                listener.onSpeakerClick();
            // Redrawn after the listener so the icon reflects any speaker change in callInfo.
            updateSpeakerIcon();
        } else if (v.getId() == btnMic.getId()) {
            if (listener != null)
                listener.onMicClick();
            updateMicIcon();
        }
    }

    public void updateSpeakerIcon() {
        // Skips the update when the speaker button is missing; speaker on shows the speaker_on
        // drawable.
        if(btnSpeacker != null)
            btnSpeacker.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(callInfo.isSpeakerOn() ? R.drawable.ic_voip_speaker_on : R.drawable.ic_voip_speaker_off));
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
        txtName.setText(callInfo.getPeerName());
        // A peer whose profile has flag bit 128 gets a fixed banned avatar unless the network
        // config allows seeing all chats. Otherwise the avatar is loaded through avatarListener.
        if (ProfileHelper.hasFlags((ProfileAccessor) callInfo.getPeerProfile(), 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
            ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, imgAva);
        else
            callInfo.loadPeerAvatar(avatarListener);
        updateMicIcon();
        updateSpeakerIcon();
        // The status also decides whether the time/quality strip, filled by the next two calls, is
        // visible.
        updateStatus();
        updateTimeText();
        updateQuality();
    }

    //region PRIVATE
    private FileImageListener avatarListener = new FileImageListener() {
        // Shows the placeholder when loading starts, then the downloaded file, or the placeholder
        // again through onStart if the file is not downloaded.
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

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void setCameraEnabled(boolean value) {
        // Only the enabled state of the camera button changes; its click handler stays attached.
        ViewHelper.setEnabled(btnCamera, value);
    }

    public void updateTimeText() {
        if (txtTime != null) {
            // Duration text is tinted with the quality colour from callInfo, and both are re-read
            // on every call.
            txtTime.setText(callInfo.getDurationText());
            txtTime.setTextColor(callInfo.getQualityColor());
        }
    }

    private void updateMicIcon() {
        // When audio is enabled the microphone_off drawable is shown; otherwise microphone_on is
        // shown.
        btnMic.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(callInfo.isAudioEnabled() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on));
    }


    /**
     * All four callbacks are abstract and take no arguments; the panel reads any resulting state
     * back from callInfo.
     */
    public static abstract class VoiceListener {
        public abstract void onMicClick();

        public abstract void onDiscardClick();

        public abstract void onSpeakerClick();

        public abstract void onCameraClick();
    }
}
