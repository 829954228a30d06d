/*
 * Builds and drives the outgoing-call screen. It inflates a layout once, binds the avatar, name,
 * status text and four buttons, and routes button taps to an OutgoingListener. Name, status text,
 * mic and speaker flags and the peer avatar all come from the shared callInfo object. show() fills
 * the view from callInfo, and onStateChanged refreshes the status text when the call state moves.
 * After a mic or speaker tap the listener runs first and the icon is then redrawn from callInfo,
 * so the icon shows whatever state the listener left behind.
 */
package com.zenvitor.android.agora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

public class OutgoingCallPanel  implements View.OnClickListener, CallStateListener {
    private View rootView;
    private ImageView btnCamera;
    private ImageView btnMic;
    private ImageView btnSpeacker;
    private ImageView btnDiscard;
    private ImageView imgAva;
    private TextView txtName;
    private TextView txtInfo;
    private OutgoingListener listener;
    private final Context context;
    /**
     * Shared call data; every label and icon on this panel is derived from it rather than kept
     * locally.
     */
    private final ActivityRinging.RingtonePlayer callInfo;

    public OutgoingCallPanel(Context context, ActivityRinging.RingtonePlayer callInfo) {
        this.context = context;
        this.callInfo = callInfo;
        // Inflates eagerly, so rootView and the bound views exist before show() or onStateChanged
        // can run.
        getView();
    }

    public void setListener(OutgoingListener value) {
        listener = value;
    }

    public View getView() {
        // One-time inflation: later calls return the same view, so bindings and click handlers are
        // attached only once.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_voipvoiceoutgoing, null);
            bindViews(rootView);
            setupListeners();
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        txtName = (TextView) rootView.findViewById(R.id.txtName);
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
        txtInfo.setVisibility(View.VISIBLE);
        // The camera button starts disabled, but its click handler is still attached, so enabling
        // it later needs no rewiring.
        ViewHelper.setEnabled(btnCamera, false);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id. With no listener the callback is skipped, but the mic and speaker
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
            updateSpeakerIcon();
        } else if (v.getId() == btnMic.getId()) {
            if (listener != null)
                listener.onMicClick();
            updateMicIcon();
        }
    }

    private void updateMicIcon() {
        // When callInfo reports the mic enabled, the microphone_off drawable is shown; otherwise
        // microphone_on is shown.
        btnMic.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(callInfo.isMicEnabled() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on));
    }

    private void updateSpeakerIcon() {
        // The speaker icon follows the flag directly: enabled shows speaker_on.
        btnSpeacker.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(callInfo.isSpeakerEnabled() ? R.drawable.ic_voip_speaker_on : R.drawable.ic_voip_speaker_off));
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
        txtName.setText(callInfo.getDisplayName());
        // A peer whose profile has flag bit 128 gets a fixed banned avatar unless the network
        // config allows seeing all chats. Otherwise the avatar is loaded through avatarListener.
        if (ProfileHelper.hasFlags((ProfileAccessor) callInfo.getPeerUser(), 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
            ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, imgAva);
        else
            callInfo.loadPeerAvatar(avatarListener);
        txtInfo.setText(callInfo.getStatusText());
        updateMicIcon();
        updateSpeakerIcon();
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before show()
     * first uses it.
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
            // A result that is not downloaded falls back to the placeholder by reusing onStart.
            if (value.isDownloaded())
                ImageLoaderHelper.displayFile(value.getFile(), imgAva);
            else
                onStart();
        }
    };

    /**
     * Button callbacks take no arguments; the panel reads any resulting state back from callInfo.
     */
    public static abstract class OutgoingListener {
        public abstract void onMicClick();

        public abstract void onDiscardClick();

        public abstract void onSpeakerClick();

        public abstract void onCameraClick();
    }

    @Override
    public void onStateChanged(CallState callState) {
        // Status text is re-read from callInfo on each change rather than derived from the passed
        // state.
        if (txtInfo != null) {
            txtInfo.setText(callInfo.getStatusText());
        }
    }
}
