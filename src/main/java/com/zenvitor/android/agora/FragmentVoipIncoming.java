/*
 * Shows the incoming call screen for the call given by setCall and turns button taps into
 * IncomingCallListener callbacks. Views are bound and click listeners set in onViewCreated.
 * onResume then fills in the caller name, avatar and voice or video caption from the call each
 * time the fragment resumes. Accept taps record a reason on the call before notifying the
 * listener. In developer mode an extra button opens a popup of server error entries whose choice
 * is passed to the listener.
 */
package com.zenvitor.android.agora;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VoipErrorHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

public class FragmentVoipIncoming extends Fragment implements View.OnClickListener {
    /**
     * Must be set before onResume, since updateCallUi reads it without a null check.
     */
    private ActivityRinging.RingtonePlayer call;
    /**
     * May be null; onClick then ignores every tap, including the server error button.
     */
    private IncomingCallListener listener;

    private TextView nameText;
    private TextView infoText;
    private ImageView avatarView;
    private View serverErrorButton;
    private ImageView discardButton;
    private ImageView acceptVoiceButton;
    private ImageView acceptVideoButton;
    /**
     * Currently open popup, or null. showContextMenu uses it to refuse opening a second menu.
     */
    private ContextMenuPopup contextMenu;

    public FragmentVoipIncoming setCall(ActivityRinging.RingtonePlayer call) {
        this.call = call;
        return this;
    }

    public FragmentVoipIncoming setListener(IncomingCallListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout's root layout attributes are not resolved
        // against container.
        return inflater.inflate(R.layout.fragment_voipincomming, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews must run first because setupListeners dereferences the bound buttons.
        setupListeners();
    }

    private void bindViews(View view)  {
        infoText = (TextView) view.findViewById(R.id.txtInfo);
        avatarView = (ImageView) view.findViewById(R.id.imgAva);
        nameText = (TextView) view.findViewById(R.id.txtName);
        acceptVideoButton = (ImageView) view.findViewById(R.id.btnAccepVideo);
        acceptVoiceButton = (ImageView) view.findViewById(R.id.btnAccepVoice);
        discardButton = (ImageView) view.findViewById(R.id.btnDiscard);
        serverErrorButton = view.findViewById(R.id.btnDemoServerError);
    }

    private void setupListeners() {
        acceptVideoButton.setOnClickListener(this);
        acceptVoiceButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        serverErrorButton.setOnClickListener(this);
        // The server error button is shown only when developer mode is on. Otherwise it stays GONE
        // and its menu cannot be opened.
        serverErrorButton.setVisibility(AppConfig.instance.getNetworkConfig().isDeveloperMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCallUi();
    }

    private void updateCallUi() {
        // Filled on every resume, so changes to the call's name or peer appear when the screen
        // comes back.
        nameText.setText(call.getDisplayName());
        // With profile flag 128 set and see-all-chats off, a fixed banned drawable is shown and no
        // avatar load is started.
        if (ProfileHelper.hasFlags((ProfileAccessor) call.getPeerUser(), 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
            ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatarView);
        else
            call.loadPeerAvatar(avatarListener);

        // Direction 1 gets the voice caption; any other value gets the video caption.
        if (call.getDirection() == 1)
            infoText.setText(ProgramHelper.getString(R.string.incoming_voice_call));
        else
            infoText.setText(ProgramHelper.getString(R.string.incoming_video_call));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The accept buttons set reason 2 for video and 1 for voice on the call before the
            // listener runs, so the listener sees the chosen mode. Discard sets no reason.
            if (v.getId() == acceptVideoButton.getId()) {
                call.setReason(2);
                listener.onAcceptVideo();
            } else if (v.getId() == acceptVoiceButton.getId()) {
                call.setReason(1);
                listener.onAcceptVoice();
            } else if (v.getId() == discardButton.getId()) {
                listener.onDiscard();
            } else if (v.getId() == serverErrorButton.getId()) {
                showContextMenu();
            }
        }
    }

    /**
     * Builds the menu only when there is a current activity and no menu already open. Items 0 to 7
     * use the same number for id and VoipErrorHelper message, except item 4, which has fixed text.
     */
    private void showContextMenu() {
        Activity ctx = ProgramHelper.getProgramController().getCurrentActivity();
        if (ctx == null || contextMenu != null)
            return;

        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int id) {
                // Looks up the chosen item and forwards its event id and text. Ids with no item,
                // or a missing listener, are dropped.
                ContextMenuPopup.ContextMenuItem item = contextMenu.findItemById(id);
                if (item != null && listener != null)
                    listener.onMenuItem(item.getEventId(), item.getText());
            }

            @Override
            public void onMenuDismissed() {
                // Clearing the field on dismiss lets the next tap open a fresh menu.
                contextMenu = null;
            }
        });
        contextMenu.addItem(0, null, VoipErrorHelper.getErrorMessage(0));
        contextMenu.addItem(1, null, VoipErrorHelper.getErrorMessage(1));
        contextMenu.addItem(2, null, VoipErrorHelper.getErrorMessage(2));
        contextMenu.addItem(3, null, VoipErrorHelper.getErrorMessage(3));
        contextMenu.addItem(4, null, "Unknown Error (body contains json with error message)");
        contextMenu.addItem(5, null, VoipErrorHelper.getErrorMessage(5));
        contextMenu.addItem(6, null, VoipErrorHelper.getErrorMessage(6));
        contextMenu.addItem(7, null, VoipErrorHelper.getErrorMessage(7));

        // If show throws, the field is reset so a later tap can retry, and the error is logged.
        try {
            contextMenu.show(ctx, serverErrorButton, 0, 0);
        } catch (Exception e) {
            contextMenu = null;
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Shows a placeholder when loading starts, and again when the file is reported but not
     * downloaded. A failed download therefore leaves the placeholder rather than an old image.
     */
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
     * Implemented by the host. onMenuItem receives the selected menu item's event id and label.
     */
    public interface IncomingCallListener {
        void onAcceptVideo();
        void onAcceptVoice();
        void onDiscard();
        void onMenuItem(int id, String text);
    }
}
