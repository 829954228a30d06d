/*
 * Shows the reaction icon on a chat message row and keeps its container's visibility in step with
 * the message's feedback timer, the current MessageStatus mode and the hidden flag. A tap on the
 * icon opens an ArcMenuPresenter. The presenter's onItemSelected callback logs analytics and
 * stores the chosen index through setReaction. Its onClosed callback clears the popup reference so
 * that another popup can open. In read-only mode the icon only displays the stored reaction, plus
 * an unread marker while a playable audio part is not ready. setMessage and setHudRoot must run
 * before refresh, setMode or a tap, because those calls use message and hudRoot without null
 * checks.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.MessageController;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.SmileyDrawableCache;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ChatFeedbackController implements View.OnClickListener, ChatMessageIconController.DialogListener, ArcMenuPresenter.Callback {
    private MessageController message;
    private IKeyboardHolder keyboardHolder;
    private final RelativeLayout container;
    private final ImageView iconView;
    private final ImageView readIndicator;
    private boolean readOnly;
    /**
     * Zero means no reaction has been chosen. A nonzero value is the index given to
     * SmileyDrawableCache and reactionLabel.
     */
    private int reaction = 0;
    /**
     * Only NONE and NORMAL let the timer logic show the container. Any other status makes
     * updateHudVisibility set it INVISIBLE.
     */
    private MessageStatus mode = MessageStatus.NONE;
    private HudRootView hudRoot;
    private ArcMenuPresenter feedbackPopup;
    /**
     * Set through onDialogCreated, which also receives null when that dialog is dismissed. While
     * it is non-null, the timer checks treat it like a visible HUD root.
     */
    private DialogContainer dialog;
    /**
     * While true, updateHudVisibility and pending scheduleRefresh runnables return at once; only
     * setHudShown changes it.
     */
    private boolean hidden;
    private DialogContainer restrictionDialog;

    public ChatFeedbackController(final RelativeLayout container, final ImageView iconView, final ImageView readIndicator) {
        this.container = container;
        this.iconView = iconView;
        this.readIndicator = readIndicator;
    }

    public void setKeyboardHolder(final IKeyboardHolder keyboardHolder) {
        this.keyboardHolder = keyboardHolder;
    }

    public void setHudRoot(final HudRootView hudRoot) {
        this.hudRoot = hudRoot;
    }

    public void setMessage(final MessageController message) {
        this.message = message;
        // The container starts INVISIBLE. The message's image count is then used as the reaction
        // index, so a count of 0 gives the clickable empty state.
        container.setVisibility(View.INVISIBLE);
        setReaction(message.getImageCount());
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void onClick(final View v) {
        // Only a tap on the icon view itself counts. Unsynced messages are ignored, and restricted
        // sessions never get the popup.
        if (v.getId() != iconView.getId())
            return;
        if (!message.isSynced())
            return;
        if (!message.getSession().isRestricted())
            openFeedbackPopup();
    }

    public void refresh() {
        if (readOnly)
            return;
        // The timer is restarted only in NONE or NORMAL mode; after that the notified
        // re-evaluation may start a scheduleRefresh chain.
        if (mode == MessageStatus.NONE || mode == MessageStatus.NORMAL)
            message.getFeedbackTimer().reset();
        updateHudVisibility(true);
    }

    private void scheduleRefresh(final long delayMs) {
        // postDelayed on the container runs the runnable on the UI thread after delayMs, so it
        // reads the fields as they are then, not as they were when it was scheduled.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hidden)
                    return;
                // While the HUD root is visible or a dialog is open, a due timer is only reset. A
                // visible container reschedules itself at the new delay instead of changing what
                // is shown.
                if (hudRoot.getVisibility() == View.VISIBLE || dialog != null) {
                    if (!message.getFeedbackTimer().isDue(false)) {
                        updateHudVisibility(true);
                        return;
                    }
                    message.getFeedbackTimer().reset();
                    if (container.getVisibility() != View.VISIBLE) {
                        updateHudVisibility(false);
                        return;
                    }
                    scheduleRefresh(message.getFeedbackTimer().getDelayMs());
                    return;
                }
                if (!message.getFeedbackTimer().isDue(true)) {
                    updateHudVisibility(true);
                    return;
                }
                long newDelayMs = message.getFeedbackTimer().getDelayMs();
                // A positive delay keeps the chain going. A zero or negative delay ends it with a
                // notified re-evaluation.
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
        // hidden takes the same value as shown, so while the container is forced VISIBLE the
        // timer-driven updates stop until setHudShown(false).
        this.hidden = shown;
        int vis = shown ? View.VISIBLE : View.GONE;
        if (container.getVisibility() != vis)
            container.setVisibility(vis);
    }

    public void updateHudVisibility(final boolean withNotification) {
        if (hidden)
            return;
        if (mode == MessageStatus.NONE || mode == MessageStatus.NORMAL) {
            // A chosen reaction always shows the container and then starts the read-marking
            // prompt; the timer is not consulted.
            if (reaction != 0) {
                container.setVisibility(View.VISIBLE);
                scheduleFeedbackPrompt();
                return;
            }
            if (!readOnly) {
                // For example: the timer is due, the container is INVISIBLE, withNotification is
                // true and getDelayMs is 3000. The container becomes VISIBLE and a refresh is
                // posted for 3000 ms later. With a delay of 0 the method recurses at once and
                // finds the container already VISIBLE.
                if (message.getFeedbackTimer().isDue(true)) {
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                        if (withNotification) {
                            long delayMs = message.getFeedbackTimer().getDelayMs();
                            if (delayMs > 0)
                                scheduleRefresh(delayMs);
                            else
                                updateHudVisibility(true);
                        }
                    }
                } else if (container.getVisibility() != View.INVISIBLE) {
                    // When the timer is not due the container is hidden. The notified path
                    // recurses once and re-checks the timer, now starting from INVISIBLE.
                    if (withNotification) {
                        container.setVisibility(View.INVISIBLE);
                        updateHudVisibility(true);
                    } else
                        container.setVisibility(View.INVISIBLE);
                }
            }
        } else
            container.setVisibility(View.INVISIBLE);
    }

    // Marks the unread voice part as read after a short delay if the same peer's message is still bound.
    private void scheduleFeedbackPrompt() {
        // Proceeds only for read-only rows whose message is playable and whose audio part is not
        // ready yet.
        if (!readOnly || !message.isPlayable() || message.getAudioPart().isReady())
            return;
        // Captures the message bound now, because the row may be rebound to another message before
        // the 2000 ms delay runs out.
        final MessageController current = message;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current.getChatRoom().equals(message.getChatRoom()) &&
                        !ProgramHelper.getProgramController().isActive() && readOnly &&
                        message.isPlayable() && !message.getAudioPart().isReady()) {
                    // After the media holder is set, setReaction is called with the unchanged
                    // index so the unread marker is redrawn from the audio part's current state.
                    current.setMediaHolder(message.getAudioPart());
                    setReaction(reaction);
                }

            }
        }, 2000);
    }

    public void setMode(MessageStatus mode) {
        this.mode = mode;
        // A read-only row, a timer that is not due, or neither a HUD root nor a dialog showing
        // leads to a plain re-evaluation. Otherwise a visible container waits one timer delay
        // before it changes.
        if (readOnly || !message.getFeedbackTimer().isDue(false) || (hudRoot.getVisibility() != View.VISIBLE && dialog == null)) {
            updateHudVisibility(false);
        } else {
            if (container.getVisibility() != View.VISIBLE)
                updateHudVisibility(false);
            else
                scheduleRefresh(message.getFeedbackTimer().getDelayMs());
        }
    }

    public void openFeedbackPopup() {
        // The popup does not open while the program is busy, when no message is bound, when a
        // popup is already open (onClosed clears it) or when checkRestriction refuses.
        if (ProgramHelper.getProgramController().isBusy(true) || message == null || feedbackPopup != null || !checkRestriction())
            return;
        feedbackPopup = new ArcMenuPresenter(hudRoot, message, iconView, this);
        feedbackPopup.show();
    }

    /**
     * Returns true only for RestrictionLevel.None. Any other level returns false and shows a
     * dialog when an activity exists. While that dialog is open, later calls return false without
     * showing another one.
     */
    private boolean checkRestriction() {
        if (restrictionDialog != null)
            return false;
        RestrictionLevel restriction = message.getRestrictionLevel();
        if (restriction == RestrictionLevel.None)
            return true;
        // A level other than the three matched below leaves the dialog's message text empty.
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

    @Override
    public void onClosed() {
        feedbackPopup = null;
    }

    @Override
    public void onItemSelected(int index, MessageController message) {
        // The selection applies only when it belongs to the same chat room as the message bound to
        // this row.
        if (message != null && this.message != null && message.getChatRoom().equals(this.message.getChatRoom())) {
            // The first selection on this install also logs a "Give feedback once" event and then
            // sets the setting, so that event is not logged again. Every selection logs "Give
            // feedback".
            if (!AppConfig.instance.getUserSettings().isFeedbackOnce()) {
                AppConfig.instance.getUserSettings().setFeedbackOnce(true);
                Map<String, String> params = new HashMap<>();
                params.put("Action", "Give feedback once");
                String feedbackType = reactionLabel(index);
                if (!TextUtils.isEmpty(feedbackType))
                    params.put("Feedback Type", feedbackType);
                AnalyticsTracker.logEventWithParams("Action Chat", params);
            }
            Map<String, String> params = new HashMap<>();
            params.put("Action", "Give feedback");
            String feedbackType = reactionLabel(index);
            if (!TextUtils.isEmpty(feedbackType))
                params.put("Feedback Type", feedbackType);
            AnalyticsTracker.logEventWithParams("Action Chat", params);
            setReaction(index);
        }
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
        if (!readOnly) {
            // The click listener stays on only while no reaction is set, so the icon stops opening
            // the popup once a reaction is chosen.
            iconView.setOnClickListener(reaction == 0 ? this : null);
            iconView.setImageDrawable(SmileyDrawableCache.instance.getDrawable(reaction));
        } else {
            // In read-only mode, reaction 0 clears both the icon and the unread marker.
            if (reaction == 0) {
                iconView.setImageDrawable(null);
                readIndicator.setImageDrawable(null);
            } else {
                iconView.setImageDrawable(SmileyDrawableCache.instance.getDrawable(reaction));
                if (!message.isPlayable() || message.getAudioPart().isReady())
                    readIndicator.setImageDrawable(null);
                else
                    readIndicator.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_message_unread));
            }
        }
    }

    /**
     * Maps indexes 1 to 5 to analytics names; for example, 3 gives "2 Thumbs Up". Any other index
     * returns an empty string, and callers then leave out the "Feedback Type" entry.
     */
    private String reactionLabel(int index) {
        String feedbackType = "";
        switch (index) {
            case 1:
                feedbackType = "Grinning";
                break;
            case 2:
                feedbackType = "Thumbs Up";
                break;
            case 3:
                feedbackType = "2 Thumbs Up";
                break;
            case 4:
                feedbackType = "Smile";
                break;
            case 5:
                feedbackType = "Discouraged";
                break;
        }
        return feedbackType;
    }

    @Override
    public void onDialogCreated(DialogContainer dialog) {
        // Holds the dialog reported by ChatMessageIconController. Its dismiss listeners report
        // null, so this field tracks whether a comment dialog is open.
        this.dialog = dialog;
    }
}
