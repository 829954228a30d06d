/*
 * Drives a list-and-details phrase panel for a PhraseBookSource, whose full-screen flag decides
 * both the panel heights and whether the panel opens on the list or hidden. switchState stores the
 * animations it starts in runningAnimations and cancels them on the next switch, so a late
 * animation-end callback cannot hide a panel that a newer switch has shown. The constructor
 * computes sizes, creates the controllers and attaches listeners before the first switchState,
 * since each step relies on the one before. List and details events are relayed to the optional
 * PhrasesCallback.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.SwipeView;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.servers.mode.PhraseBookSource;

import java.util.List;

/**
 * Manages animated transitions between the list panel and the details panel.
 */
class PhrasesPanelPresenter {
    private final Context context;
    private final View anchorView;
    private final View swipeView;
    private final HudRootView rootView;
    private final IKeyboardHolder keyboardHolder;
    private final PhraseBookSource session;

    private final PhrasesCallback callback;

    /**
     * Null until the constructor's first switchState.
     */
    private ViewState state;
    /**
     * Animations from the latest animated switch, or null when none is in flight. Finish runnables
     * compare their snapshot against this array by identity to tell whether they are still
     * current.
     */
    private Animation[] runningAnimations;

    private PhraseListController listController;
    private ChatPhraseController detailsController;

    private int listHeight, detailsHeight;

    public PhrasesPanelPresenter(Context context, View anchorView, View swipeView, HudRootView rootView, IKeyboardHolder keyboardHolder, PhraseBookSource session, PhrasesCallback callback) {
        this.context = context;
        this.anchorView = anchorView;
        this.swipeView = swipeView;
        this.rootView = rootView;
        this.keyboardHolder = keyboardHolder;
        this.session = session;
        this.callback = callback;
        computeSizes();
        createControllers();
        setupListeners();

        // Full-screen sources open directly on the list; all others start with both panels hidden.
        if (this.session.getFlags().isFullScreen())
            switchState(ViewState.LIST, false);
        else
            switchState(ViewState.NONE, false);
    }

    /**
     * Reads session flags, so session must be assigned before this runs. Outside full screen, the
     * list gets 60% of the display height left after the header, chat input and table control, and
     * the details height adds the divider and table height. With display 1000, header 100, input
     * 120, table 80 and divider 4, the list gets (1000 - 300) * 0.6 = 420 and the details 504. In
     * full screen both heights are -1.
     */
    private void computeSizes() {
        int displayHeight = My.Device.getDisplayHeight();
        int fragHeigth = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.fragment_header_height);
        int chatInputHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_panel_height);
        int tableHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_tablecontrolheight);
        int chatTableControlDividerHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_control_divider);
        listHeight = (int) ((displayHeight - (fragHeigth + chatInputHeight + tableHeight)) * 0.6f);
        if (this.session.getFlags().isFullScreen())
            listHeight = -1;
        detailsHeight = -1;
        if (!this.session.getFlags().isFullScreen())
            detailsHeight = listHeight + chatTableControlDividerHeight + tableHeight;
    }

    public PhraseListController getListController() {
        return listController;
    }

    public ChatPhraseController getDetailsController() {
        return detailsController;
    }

    /**
     * Has no same-state check, so a repeat call re-runs the target branch and cancels any slide in
     * progress. Leaving NONE brackets the switch with onVisibilityChanged(true) before and
     * onVisibilityChanged(false) after.
     */
    private void switchState(ViewState state, boolean isTransition) {
        // Cancelling and clearing first means any finish runnable still queued from an earlier
        // switch sees a changed array and leaves the panels alone.
        if (runningAnimations != null) {
            for (Animation anim : runningAnimations) {
                anim.cancel();
            }
            runningAnimations = null;
        }

        boolean isVisibilityChanged = this.state == ViewState.NONE;

        if (isVisibilityChanged && callback != null)
            callback.onVisibilityChanged(true);

        this.state = state;
        switch (this.state) {
            case NONE: {
                listController.getView().setVisibility(View.GONE);
                detailsController.getView().setVisibility(View.GONE);
            }
            break;
            case LIST: {
                // A refresh flagged by the details controller is applied to the list adapter once,
                // when returning to it.
                if (detailsController.isRefreshPending()) {
                    listController.refreshAdapter();
                    detailsController.clearRefreshPending();
                }
                // The list is shown before the slide so both panels are visible during it. The
                // details view is hidden only if this animation set finishes while it is still the
                // current one.
                if (isTransition && detailsController.getView().getVisibility() == View.VISIBLE) {
                    listController.getView().setVisibility(View.VISIBLE);
                    runningAnimations = AnimationHelper.playSlideToRightAndFromLeft(detailsController.getView(), anchorView, new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                            // Snapshot taken when the animation ends. If a newer switch has
                            // already cleared the array, nothing is posted.
                            final Animation[] finishedAnimations = runningAnimations;
                            if (runningAnimations != null)
                                listController.getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again inside the posted runnable because another
                                        // switchState may run between posting and execution. Null
                                        // or another array here means a newer switch set the panels.
                                        if (runningAnimations != null && runningAnimations == finishedAnimations) {
                                            detailsController.getView().setVisibility(View.GONE);
                                            runningAnimations = null;
                                        }
                                    }
                                });
                        }
                    }, 200);
                } else {
                    detailsController.getView().setVisibility(View.GONE);
                    listController.getView().setVisibility(View.VISIBLE);
                }
            }
            break;
            case DETAILS: {
                // Mirrors the LIST case with the panels swapped: the details view is shown first,
                // and the list is hidden after a still-current slide ends.
                if (isTransition && listController.getView().getVisibility() == View.VISIBLE) {
                    detailsController.getView().setVisibility(View.VISIBLE);
                    runningAnimations = AnimationHelper.playSlideToLeftAndFromRight(anchorView, detailsController.getView(), new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                            final Animation[] finishedAnimations = runningAnimations;
                            if (runningAnimations != null)
                                detailsController.getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (runningAnimations != null && runningAnimations == finishedAnimations) {
                                            listController.getView().setVisibility(View.GONE);
                                            runningAnimations = null;
                                        }
                                    }
                                });
                        }
                    }, 200);
                } else {
                    listController.getView().setVisibility(View.GONE);
                    detailsController.getView().setVisibility(View.VISIBLE);
                }
            }
            break;
        }

        if (isVisibilityChanged && callback != null)
            callback.onVisibilityChanged(false);
    }

    /**
     * Actions 0, 1 and 2 each move to the list without animation; any other value leaves the state
     * alone. Every action is then forwarded to listController.setState.
     */
    public void handleAction(int action, Object data) {
        if (action == 0)
            switchState(ViewState.LIST, false);
        else if (action == 1)
            switchState(ViewState.LIST, false);
        else if (action == 2)
            switchState(ViewState.LIST, false);
        listController.setState(action, data);
    }

    /**
     * Clears the phrases. From DETAILS it returns to the list without animation, while a hidden
     * panel stays hidden.
     */
    public void reset() {
        listController.clearPhrases();
        if (state == ViewState.DETAILS)
            switchState(ViewState.LIST, false);
    }

    /**
     * Closes the details panel if it is open. Returns true if the event was consumed.
     */
    public boolean handleBack() {
        // An active voice input is cancelled first, and that alone consumes the back press,
        // leaving the details panel open.
        boolean handled = detailsController.cancelVoiceInput();
        if (!handled && state == ViewState.DETAILS) {
            // The current phrase is handed back to the list before the animated switch, the same
            // steps onBack takes below.
            listController.updatePhrase(detailsController.getCurrentPhrase());
            switchState(ViewState.LIST, true);
            handled = true;
        }
        if (!handled)
            listController.hasContent();
        return handled;
    }

    /**
     * In full screen both controllers receive -1 as their height. swipeView must be a SwipeView,
     * or the cast throws ClassCastException.
     */
    private void createControllers() {
        listController = new PhraseListController(context, anchorView.findViewById(com.zenvitor.travel.android.R.id.pnlPhrasesList), rootView, keyboardHolder, session, listHeight);
        detailsController = new ChatPhraseController(context, (SwipeView) swipeView, rootView, session, detailsHeight);
    }

    private void setupListeners() {
        // Busy changes reach the callback as onLoadingChanged and search text as onTextSelected,
        // each skipped when no callback is set.
        listController.setListener(new PhraseListController.PhraseSelectionListener() {
            @Override
            public void onPhraseSelected(SpannedPhrase phrase, List<SpannedPhrase> phrases) {
                detailsController.showPhrase(phrase, phrases);
                switchState(ViewState.DETAILS, true);
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (callback != null)
                    callback.onVisibilityChanged(isVisible);
            }

            @Override
            public void onBusyChanged(boolean isBusy) {
                if (callback != null)
                    callback.onLoadingChanged(isBusy);
            }

            @Override
            public void onSearchStarted(String text) {
                if (callback != null)
                    callback.onTextSelected(text);
            }
        });

        // Sending slides back to the list before the message is forwarded to the callback.
        detailsController.setListener(new ChatPhraseController.ChatPhraseListener() {
            @Override
            public void onPhraseSend(TextMessage message) {
                switchState(ViewState.LIST, true);
                if (callback != null)
                    callback.onPhraseSend(message);
            }

            @Override
            public void onBack() {
                // The details controller's current phrase goes to the list before switching, so
                // both back paths behave alike.
                listController.updatePhrase(detailsController.getCurrentPhrase());
                switchState(ViewState.LIST, true);
            }

            @Override
            public void onIndexChanged(int index) {
                if (callback != null)
                    callback.onIndexChanged(index);
            }
        });
    }

    /**
     * Every call site checks this for null, so the presenter runs without a callback.
     */
    public interface PhrasesCallback {
        public abstract void onVisibilityChanged(boolean isVisible);

        public abstract void onLoadingChanged(boolean isLoading);

        public abstract void onTextSelected(String text);

        public abstract void onPhraseSend(TextMessage message);

        void onIndexChanged(int index);
    }

    /**
     * NONE hides both panels; LIST and DETAILS each leave one panel visible once any slide has
     * finished.
     */
    private enum ViewState {
        NONE, LIST, DETAILS
    }
}
