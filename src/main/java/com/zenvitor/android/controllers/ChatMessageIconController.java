/*
 * Controls the comment icon on a chat message row. It chooses an audio, text or empty icon and
 * shows a read or unread marker. It opens one modal dialog at a time: an audio player, a text
 * viewer or a CommentInputControl for writing a comment. The single dialog field guards all three.
 * Each creation is reported through DialogListener, and each dismiss listener clears the field and
 * reports null, so a listener can mirror it. Container visibility follows the message's refresh
 * timer and the MessageStatus mode, but a message with audio or text is shown whenever the mode is
 * NONE or NORMAL. setReadOnly and setHudRoot should be called before setMessage, because
 * updateIcons reads them at that point.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.messages.MessageController;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.travel.android.R;

public class ChatMessageIconController implements View.OnClickListener, CommentInputControl.CommentListener {
    private MessageController message;
    private final RelativeLayout container;
    private final ImageView iconView;
    private final ImageView readIndicator;
    private boolean readOnly;
    private MessageStatus mode = MessageStatus.NONE;
    private HudRootView hudRoot;
    private CommentInputControl actionController;
    private CommentTextController textDialogController;
    private CommentAudioCell audioDialogController;
    private DialogContainer dialog;
    /**
     * Receives each newly created dialog and, when that dialog is dismissed, null.
     */
    private DialogListener dialogListener;
    /**
     * While true, updateHudVisibility and pending refresh runnables return immediately; only
     * setHudShown changes it.
     */
    private boolean hudShown;
    private IKeyboardHolder keyboardHolder;
    private DialogContainer restrictionDialog;
    /**
     * Passed to the text dialog and the record dialog when they are built.
     */
    private ChatRoom chatSession;

    public interface DialogListener {
        void onDialogCreated(DialogContainer dialog);
    }

    public ChatMessageIconController(final RelativeLayout container, final ImageView iconView, final ImageView readIndicator) {
        this.container = container;
        this.iconView = iconView;
        this.readIndicator = readIndicator;
    }

    public void setKeyboardHolder(final IKeyboardHolder keyboardHolder) {
        this.keyboardHolder = keyboardHolder;
    }

    public void setChatSession(final ChatRoom chatSession) {
        this.chatSession = chatSession;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ChatMessageIconController setDialogListener(final DialogListener dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    public void setHudRoot(final HudRootView hudRoot) {
        this.hudRoot = hudRoot;
    }

    public void setMessage(final MessageController message) {
        this.message = message;
        // The container starts GONE; updateIcons then decides whether it becomes visible.
        container.setVisibility(View.GONE);
        updateIcons(message);
    }

    private void updateIcons(MessageController message) {
        // In editable mode the icon is always clickable. Visibility is re-evaluated now only if
        // the timer is due and a dialog or the HUD root is showing. Otherwise a refresh is posted
        // at the timer's delay.
        if (!readOnly) {
            iconView.setOnClickListener(this);
            iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(iconResource(message)));
            if (message.getRefreshTimer().isDue(false) && (dialog != null || hudRoot.getVisibility() == View.VISIBLE))
                updateHudVisibility(false);
            else
                scheduleRefresh(message.getRefreshTimer().getDelayMs());

            // The read marker appears once a present audio or text part is ready.
            if ((message.isPlayable() && message.getAudioPart().isReady()) ||
                    (message.isEditable() && message.getTextPart().isReady())) {
                readIndicator.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_message_read));
                readIndicator.setVisibility(View.VISIBLE);
            } else {
                readIndicator.setImageDrawable(null);
                readIndicator.setVisibility(View.GONE);
            }
        } else {
            // In read-only mode, a message with neither audio nor text loses its icon, its click
            // handling and its marker.
            if (!message.isPlayable() && !message.isEditable()) {
                iconView.setImageDrawable(null);
                iconView.setOnClickListener(null);
                readIndicator.setImageDrawable(null);
                readIndicator.setVisibility(View.GONE);
            } else {
                iconView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(iconResource(message)));
                iconView.setOnClickListener(this);
                // The unread marker stays while any present audio or text part is not ready.
                if ((message.isPlayable() && !message.getAudioPart().isReady()) ||
                        (message.isEditable() && !message.getTextPart().isReady())) {
                    readIndicator.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_message_unread));
                    readIndicator.setVisibility(View.VISIBLE);
                } else {
                    readIndicator.setImageDrawable(null);
                    readIndicator.setVisibility(View.GONE);
                }
            }
            updateHudVisibility(false);
        }
    }

    /**
     * Audio takes precedence, so a message that is both playable and editable gets the audio icon.
     * openMessageDialog checks editable first and opens the text dialog for such a message.
     */
    private int iconResource(MessageController message) {
        return message.isPlayable() ? R.drawable.ic_chat_message_audio :
                message.isEditable() ? R.drawable.ic_chat_message_text : R.drawable.ic_chat_message_none;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == iconView.getId())
            onIconClick();
    }

    private void onIconClick() {
        // A null or unsynced message is ignored. The keyboard is hidden before any dialog opens.
        if (message == null || !message.isSynced())
            return;
        dismissKeyboard();
        if (!readOnly) {
            // An editable row with no content opens the record dialog unless the session is
            // restricted; a row with content opens the viewer. A read-only row with no content
            // does nothing.
            if (!message.isPlayable() && !message.isEditable()) {
                if (!message.getSession().isRestricted())
                    showRecordDialog();
            } else
                openMessageDialog();
        } else {
            if (!message.isPlayable() && !message.isEditable())
                return;
            openMessageDialog();
        }
    }

    private void dismissKeyboard() {
        if (keyboardHolder != null)
            keyboardHolder.hide();
    }

    private void openMessageDialog() {
        // Copies the field into a local so every check and call below uses the same message.
        MessageController message = this.message;
        if (message == null)
            return;
        if (message.isEditable()) {
            showTextDialog();
            // For a read-only row whose part is not ready, when the program is not active, the
            // text part is set as the media holder. updateIcons then redraws the marker.
            if (!ProgramHelper.getProgramController().isActive() && readOnly && !message.getTextPart().isReady()) {
                message.setMediaHolder(message.getTextPart());
                updateIcons(message);
            }
        } else if (message.isPlayable()) {
            showAudioDialog();
            if (!ProgramHelper.getProgramController().isActive() && readOnly && !message.getAudioPart().isReady()) {
                message.setMediaHolder(message.getAudioPart());
                updateIcons(message);
            }
        }
    }

    private void showAudioDialog() {
        // Does nothing if any dialog from this controller is open or there is no activity.
        if (dialog != null)
            return;
        Activity activity = ProgramHelper.getProgramController().getActivity();
        if (activity == null)
            return;
        // Builds the player on the message's audio part. Its close button dismisses the dialog,
        // which then runs the listener below.
        audioDialogController = new CommentAudioCell(ProgramHelper.getContext(), new CommentAudioCell.CloseListener() {
            @Override
            public void onCloseClicked() {
                if (dialog != null)
                    dialog.dismiss();
            }
        }, message.getAudioPart());
        DialogView dialogView = new DialogView(ProgramHelper.getContext());
        dialogView.setContent(audioDialogController.getView());
        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);
        dialogView.setContainerPadding(0);
        dialog = Dialogs.create(activity, dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // The field is cleared before the listener is notified, so the listener receives
                // null. Playback is paused so audio does not keep going after the dialog closes.
                ChatMessageIconController.this.dialog = null;
                if (dialogListener != null)
                    dialogListener.onDialogCreated(ChatMessageIconController.this.dialog);
                if (ChatMessageIconController.this.audioDialogController != null) {
                    ChatMessageIconController.this.audioDialogController.pausePlayback();
                    ChatMessageIconController.this.audioDialogController = null;
                }
            }
        });
        // Tells the listener which dialog is now open.
        if (dialogListener != null)
            dialogListener.onDialogCreated(dialog);
    }

    private void showTextDialog() {
        if (dialog != null)
            return;
        Activity activity = ProgramHelper.getProgramController().getActivity();
        if (activity == null)
            return;
        // The text viewer gets the message's text part and the chat session. Its onClose dismisses
        // the dialog.
        textDialogController = new CommentTextController(ProgramHelper.getContext(), new CommentTextController.CommentTextListener() {
            @Override
            public void onClose() {
                if (dialog != null)
                    dialog.dismiss();
            }
        }, message.getTextPart(), chatSession);
        DialogView dialogView = new DialogView(ProgramHelper.getContext());
        dialogView.setContent(textDialogController.getView());
        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);
        dialogView.setContainerPadding(0);
        dialog = Dialogs.create(activity, dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                ChatMessageIconController.this.dialog = null;
                if (dialogListener != null)
                    dialogListener.onDialogCreated(ChatMessageIconController.this.dialog);
                if (ChatMessageIconController.this.textDialogController != null)
                    ChatMessageIconController.this.textDialogController = null;
            }
        });
        if (dialogListener != null)
            dialogListener.onDialogCreated(dialog);
    }

    private void showRecordDialog() {
        // The guards run in order: busy, dialog open, then checkRestriction last. A restriction
        // dialog therefore appears only when the earlier guards pass.
        if (ProgramHelper.getProgramController().isBusy(true) || dialog != null || !checkRestriction())
            return;
        Activity activity = ProgramHelper.getProgramController().getActivity();
        if (activity == null)
            return;
        // The input control uses the HUD root's context and reports back to this controller
        // through the CommentListener methods.
        actionController = new CommentInputControl(hudRoot.getContext(), this, message, chatSession, keyboardHolder);
        DialogView dialogView = new DialogView(ProgramHelper.getContext());
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContent(actionController.getView());
        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);
        dialogView.setContainerPadding(0);
        // Bitwise test of the session flags. When AUDIO_INPUT is set the control starts in AUDIO
        // mode; otherwise it keeps its default input type.
        if ((message.getSession().getFlags() & MessageFlags.AUDIO_INPUT) == MessageFlags.AUDIO_INPUT)
            actionController.setInputType(EntityTypes.InputMode.AUDIO);
        dialog = Dialogs.create(activity, dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                ChatMessageIconController.this.dialog = null;
                if (dialogListener != null)
                    dialogListener.onDialogCreated(ChatMessageIconController.this.dialog);
                if (actionController != null) {
                    // stopInput ends any input in progress, however the dialog was dismissed.
                    actionController.stopInput();
                    actionController = null;
                }
            }
        });
        if (dialogListener != null)
            dialogListener.onDialogCreated(dialog);
    }

    /**
     * Returns true only for RestrictionLevel.None. Any other level returns false and shows one
     * restriction dialog at a time; a level not matched below gets empty message text.
     */
    private boolean checkRestriction() {
        if (restrictionDialog != null)
            return false;
        RestrictionLevel restriction = message.getRestrictionLevel();
        if (restriction == RestrictionLevel.None)
            return true;
        String restrictionMessage = "";
        if (restriction == RestrictionLevel.Default) {
            restrictionMessage = ProgramHelper.getString(R.string.action_restricted_send_messages);
        } else if (restriction == RestrictionLevel.NotVerified) {
            restrictionMessage = ProgramHelper.getString(R.string.action_restricted_verify_send_messages);
        } else if (restriction == RestrictionLevel.NotVerifiedExtended) {
            restrictionMessage = ProgramHelper.getString(R.string.action_restricted_ts_verify_send_messages);
        }
        Activity activity = ProgramHelper.getProgramController().getActivity();
        if (activity != null) {
            restrictionDialog = Dialogs.create(activity, ProgramHelper.getString(R.string.action_restricted), restrictionMessage, ProgramHelper.getString(R.string.ok), null, null, null, null, null);
            restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    restrictionDialog = null;
                }
            });
        }
        return false;
    }

    public void refresh() {
        if (readOnly)
            return;
        // The refresh timer is restarted only in NONE or NORMAL mode before the notified
        // re-evaluation.
        if (mode == MessageStatus.NONE || mode == MessageStatus.NORMAL)
            message.getRefreshTimer().reset();
        updateHudVisibility(true);
    }

    private void scheduleRefresh(final long delayMs) {
        // Runs on the UI thread after delayMs. While a dialog or the HUD root is showing, a due
        // timer is reset and a visible container reschedules itself at the new delay. Otherwise a
        // positive delay continues the chain and a zero delay ends it with a re-evaluation.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hudShown)
                    return;
                if (dialog != null || hudRoot.getVisibility() == View.VISIBLE) {
                    if (!message.getRefreshTimer().isDue(false)) {
                        updateHudVisibility(true);
                        return;
                    }
                    message.getRefreshTimer().reset();
                    if (container.getVisibility() != View.VISIBLE) {
                        updateHudVisibility(false);
                        return;
                    }
                    scheduleRefresh(message.getRefreshTimer().getDelayMs());
                    return;
                }
                if (!message.getRefreshTimer().isDue(true)) {
                    updateHudVisibility(true);
                    return;
                }
                long newDelayMs = message.getRefreshTimer().getDelayMs();
                if (newDelayMs > 0) {
                    scheduleRefresh(newDelayMs);
                } else
                    updateHudVisibility(true);
            }
        }, delayMs);
    }

    public void setHudShown(boolean shown) {
        if (readOnly)
            return;
        this.hudShown = shown;
        int vis = shown ? View.VISIBLE : View.GONE;
        if (container.getVisibility() != vis)
            container.setVisibility(vis);
    }

    public void updateHudVisibility(final boolean withNotification) {
        if (hudShown)
            return;
        if (mode == MessageStatus.NONE || mode == MessageStatus.NORMAL) {
            // A row with audio or text is always VISIBLE in NONE or NORMAL mode, whether or not it
            // is read-only.
            if (message.isPlayable() || message.isEditable()) {
                container.setVisibility(View.VISIBLE);
            } else if (!readOnly) {
                // An empty editable row follows the timer. For example, if the timer is due, the
                // container is GONE and the delay is 0, the container becomes VISIBLE and the
                // method recurses once.
                if (message.getRefreshTimer().isDue(true)) {
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                        if (withNotification) {
                            long delayMs = message.getRefreshTimer().getDelayMs();
                            if (delayMs > 0)
                                scheduleRefresh(delayMs);
                            else
                                updateHudVisibility(true);
                        }
                    }
                } else if (container.getVisibility() != View.GONE) {
                    // When the timer is not due the container becomes GONE; with notification the
                    // method recurses once to re-check the timer.
                    if (withNotification) {
                        container.setVisibility(View.GONE);
                        updateHudVisibility(true);
                    } else
                        container.setVisibility(View.GONE);
                }
            } else
                container.setVisibility(View.GONE);
        } else
            container.setVisibility(View.GONE);
    }

    public void setMode(MessageStatus mode) {
        this.mode = mode;
        // A read-only row, a timer that is not due, or no HUD root or dialog showing leads to a
        // plain re-evaluation. Otherwise a visible container waits one timer delay.
        if (readOnly || !message.getRefreshTimer().isDue(false) ||
                (hudRoot.getVisibility() != View.VISIBLE && dialog == null)) {
            updateHudVisibility(false);
        } else {
            if (container.getVisibility() != View.VISIBLE)
                updateHudVisibility(false);
            else
                scheduleRefresh(message.getRefreshTimer().getDelayMs());
        }
    }

    @Override
    public void onVoiceFeedback(FileMessage msgFile, MessageController message) {
        // Matching getOrder values mark the same message, which is then redrawn from the instance
        // passed in. The dialog is dismissed even when the orders differ.
        if (message != null && this.message != null && message.getOrder() == this.message.getOrder())
            updateIcons(message);
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onTextFeedback(LabelMessage msgLabel, MessageController message) {
        if (message != null && this.message != null && message.getOrder() == this.message.getOrder())
            updateIcons(message);
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onClose() {
        // Dismissing the dialog runs its listener, which clears the field and stops the input
        // control.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Follows the same path as a tap on the icon but skips the view-id check, so it can be
     * triggered from code.
     */
    public void triggerIconClick() {
        onIconClick();
    }
}
