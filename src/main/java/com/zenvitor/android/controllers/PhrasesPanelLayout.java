/*
 * Coordinates a two-panel phrase UI: a list controller built on a view found inside anchorView and
 * a details controller built on swipeView, with a NONE/LIST/DETAILS state deciding which one is
 * visible. The constructor sizes the panels, builds both controllers and wires their listeners, in
 * that order, before the first switchState, because each step uses what the previous one set.
 * Selections, back presses, sends and category changes move between panels through switchState,
 * which slides one panel over the other when asked to animate. List and details events are relayed
 * to the optional PanelCallback.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.SwipeView;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.mode.PhraseBookResult;

import java.util.List;

public class PhrasesPanelLayout {
    private final Context context;
    private final View anchorView;
    private final View swipeView;
    private final HudRootView rootView;
    private final IKeyboardHolder keyboardHolder;
    private final ChatRoom session;
    private final PanelCallback callback;

    /**
     * Null until the constructor's switchState(NONE) call. That call therefore passes the
     * same-state check and hides both panels without reporting a visibility change.
     */
    private PanelState state;

    private GameListController listController;
    private ChatPhraseController detailsController;

    /**
     * Pixel heights set once in computeSizes and handed to the controller constructors; nothing
     * shown here recomputes them.
     */
    private int listHeight, detailsHeight, headerHeight;

    public PhrasesPanelLayout(Context context, View anchorView, View swipeView, HudRootView rootView, IKeyboardHolder keyboardHolder, ChatRoom session, PanelCallback callback) {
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

        // The panel starts hidden and appears only when a later call moves it to LIST or DETAILS.
        switchState(PanelState.NONE, false);
    }

    /**
     * Gives the list 60% of the display height left after the fragment header, chat input and
     * table control, truncated to int. The header height adds the table control to that, and the
     * details height adds the divider on top. Example with display 1000, header 100, input 120,
     * table 80 and divider 4: the list gets (1000 - 300) * 0.6 = 420, the header 500 and the
     * details 504.
     */
    private void computeSizes() {
        int displayHeight = My.Device.getDisplayHeight();
        int fragHeigth = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.fragment_header_height);
        int chatInputHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_panel_height);
        int tableHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_tablecontrolheight);
        int chatTableControlDividerHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_control_divider);
        listHeight = (int) ((displayHeight - (fragHeigth + chatInputHeight + tableHeight)) * 0.6f);
        headerHeight = listHeight + tableHeight;
        detailsHeight = headerHeight + chatTableControlDividerHeight;
    }

    public GameListController getListController() {
        return listController;
    }

    public ChatPhraseController getDetailsController() {
        return detailsController;
    }

    /**
     * Clearing the pending refresh before leaving DETAILS stops the LIST branch of switchState
     * from calling refreshAdapter, since showCategory then fills the list with the given category.
     */
    public void showCategory(PhraseBookResult item, PhraseBook phraseBook) {
        if (state == PanelState.DETAILS)
            getDetailsController().clearRefreshPending();
        switchState(PanelState.LIST, true);
        getListController().showCategory(item, phraseBook);
    }

    /**
     * Returns at once when already in the target state. Leaving NONE brackets the switch with
     * onVisibilityChanged(true) before and onVisibilityChanged(false) after; moving into NONE
     * reports nothing. isTransition only animates when the outgoing panel is currently visible;
     * otherwise the panels swap instantly.
     */
    private void switchState(PanelState state, boolean isTransition) {
        if (this.state == state)
            return;

        boolean isVisibilityChanged = this.state == PanelState.NONE;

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
                // on the way back to the list.
                if (detailsController.isRefreshPending()) {
                    listController.refreshAdapter();
                    detailsController.clearRefreshPending();
                }
                // The list is made visible first so both panels are on screen during the slide.
                // Hiding the details view and calling notifyStartReady wait until the animation
                // ends, and are posted to the list view so they run on a later UI-thread pass
                // rather than inside the animation callback.
                if (isTransition && detailsController.getView().getVisibility() == View.VISIBLE) {
                    listController.getView().setVisibility(View.VISIBLE);
                    AnimationHelper.playSlideToRightAndFromLeft(detailsController.getView(), anchorView, new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                            listController.getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    detailsController.getView().setVisibility(View.GONE);
                                    listController.notifyStartReady();
                                }
                            });
                        }
                    }, 200);
                } else {
                    detailsController.getView().setVisibility(View.GONE);
                    listController.getView().setVisibility(View.VISIBLE);
                    listController.notifyStartReady();
                }
            }
            break;
            case DETAILS: {
                // Mirrors the LIST case: the details view is shown before sliding in, and the list
                // is hidden only after the slide finishes.
                if (isTransition && listController.getView().getVisibility() == View.VISIBLE) {
                    detailsController.getView().setVisibility(View.VISIBLE);
                    AnimationHelper.playSlideToLeftAndFromRight(anchorView, detailsController.getView(), new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                            detailsController.getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    listController.getView().setVisibility(View.GONE);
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
     * Action 0 snaps to the list without animation. Every action, including 0, is then passed to
     * listController.setState with its data.
     */
    public void handleAction(int action, Object data) {
        if (action == 0)
            switchState(PanelState.LIST, false);
        listController.setState(action, data);
    }

    /**
     * Clears the list items. From DETAILS it returns to the list without animation, while a hidden
     * panel stays hidden.
     */
    public void reset() {
        listController.clearItems();
        if (state == PanelState.DETAILS)
            switchState(PanelState.LIST, false);
    }

    /**
     * Closes the details panel if it is open. Returns true if the event was consumed.
     */
    public boolean handleBack() {
        // An active voice input is cancelled first, and that alone consumes the back press,
        // leaving the details panel open.
        boolean handled = detailsController.cancelVoiceInput();
        if (!handled && state == PanelState.DETAILS) {
            // The details controller's current phrase goes to listController.updatePhrase before
            // the animated switch, the same steps onBack takes below.
            listController.updatePhrase(detailsController.getCurrentPhrase());
            switchState(PanelState.LIST, true);
            handled = true;
        }
        if (!handled)
            listController.hasContent();
        return handled;
    }

    public void closeDetails() {
        if (state == PanelState.DETAILS)
            switchState(PanelState.LIST, true);
    }

    /**
     * The list view is looked up inside anchorView by id. swipeView must be a SwipeView, or the
     * cast throws ClassCastException. Both constructors need the heights from computeSizes.
     */
    private void createControllers() {
        listController = new GameListController(context, anchorView.findViewById(com.zenvitor.travel.android.R.id.pnlPhrasesList), rootView, keyboardHolder, session, listHeight, headerHeight);
        detailsController = new ChatPhraseController(context, (SwipeView) swipeView, rootView, session, detailsHeight);
    }

    private void setupListeners() {

        // Relays list events to the callback, each skipped when no callback is set: busy changes
        // arrive as onSelectionChanged, and onStart positions arrive as onCountChanged.
        listController.setListener(new GameListController.GameSelectionListener() {
            @Override
            public void onPhraseSelected(SpannedPhrase phrase, List<SpannedPhrase> phrases) {
                detailsController.showPhrase(phrase, phrases);
                switchState(PanelState.DETAILS, true);
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (callback != null)
                    callback.onVisibilityChanged(isVisible);
            }

            @Override
            public void onBusyChanged(boolean isBusy) {
                if (callback != null)
                    callback.onSelectionChanged(isBusy);
            }

            @Override
            public void onStart(int position) {
                if (callback != null)
                    callback.onCountChanged(position);
            }

            // A drag may start only while the list panel is active and a callback exists that
            // approves it through onDragCheck.
            @Override
            public boolean canStart(View view, View v) {
                if (state != PanelState.LIST)
                    return false;
                return callback != null && callback.onDragCheck(view, v);
            }
        });

        // Sending a phrase slides back to the list before the message reaches the callback.
        detailsController.setListener(new ChatPhraseController.ChatPhraseListener() {
            @Override
            public void onPhraseSend(TextMessage message) {
                switchState(PanelState.LIST, true);
                if (callback != null)
                    callback.onPhraseSend(message);
            }

            @Override
            public void onBack() {
                listController.updatePhrase(detailsController.getCurrentPhrase());
                switchState(PanelState.LIST, true);
            }

            @Override
            public void onIndexChanged(int index) {
                if (callback != null)
                    callback.onIndexChanged(index);
            }
        });
    }

    /**
     * The same flag and content order go to both controllers; the details controller takes the
     * flag as its read-only setting.
     */
    public void setOrder(boolean isOrder, List<EPhraseBookContentOrder> arrContentOrder) {
        listController.setOrder(isOrder, arrContentOrder);
        detailsController.setReadOnlyAndContent(isOrder, arrContentOrder);
    }

    /**
     * Only toggles the list controller's start button visibility.
     */
    public void setListEnabled(boolean isEnabled) {
        listController.setStartButtonVisible(isEnabled);
    }

    /**
     * Acts on the list controller's compact layout, not on the details controller.
     */
    public void setDetailsEnabled(boolean isEnabled) {
        listController.setCompactLayout(isEnabled);
    }

    /**
     * Shows or hides the details controller's controls.
     */
    public void setSwipeEnabled(boolean isEnabled) {
        detailsController.setControlsVisible(isEnabled);
    }

    /**
     * The list adapter is always refreshed; the details view is refreshed only while it is the
     * active panel.
     */
    public void refresh() {
        listController.refreshAdapter();
        if (state == PanelState.DETAILS)
            detailsController.refresh();
    }

    public void filterByIds(List<Integer> langIDs) {
        listController.setFilter(langIDs);
    }

    /**
     * Receiver for panel events. Every call site checks it for null, so the layout works without
     * one.
     */
    public interface PanelCallback {
        public abstract void onVisibilityChanged(boolean isVisible);

        public abstract void onCountChanged(int count);

        public abstract void onPhraseSend(TextMessage message);

        void onIndexChanged(int index);

        public abstract void onSelectionChanged(boolean isSelectMode);

        boolean onDragCheck(View view, View v);
    }

    /**
     * NONE hides both panels; LIST and DETAILS each leave one panel visible once any slide has
     * finished.
     */
    private enum PanelState {
        NONE, LIST, DETAILS
    }
}
