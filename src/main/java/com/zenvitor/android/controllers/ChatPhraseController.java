/*
 * Drives one swipeable card that shows a single phrase from a list. The user can step through the
 * list, play normal or slow audio, toggle the phrase as a favorite, send it as text, press and
 * hold to record a voice reply, and pick a vocabulary word for a masked part of the phrase. The
 * constructor looks up the views and wires the listeners. showPhrase fixes the list and the index,
 * then bindPhrase registers this controller as the phrase's view. The phrase then calls back
 * through the IViewPhrase methods to report text changes, audio state, vocab requests and replace
 * hints. A shared busy flag blocks clicks and navigation while a vocab load, the vocab dialog or a
 * replace hint is active. The voice input controller is created on first use and needs a current
 * phrase at that moment.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.IViewPhrase;
import com.zenvitor.android.common.entities.vocabs.IVocabMask;
import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.models.vocabs.IModelVocab;
import com.zenvitor.android.common.serialization.models.IVocabLoadListener;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.SwipeView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.phrasebook.OrderedPhrase;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.DelayedValueSetter;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.messages.VocabItem;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for the card's buttons, the touch listener for the record button,
 * and the phrase's view, so one object receives both user input and updates pushed by the bound
 * phrase.
 */
class ChatPhraseController implements View.OnClickListener, View.OnTouchListener, IViewPhrase {

    /**
     * Callbacks to the owner: onIndexChanged receives each value reported by holdTimer,
     * onPhraseSend receives both text and voice messages, and onBack fires from the back button or
     * a right swipe.
     */
    public interface ChatPhraseListener {
        void onIndexChanged(int index);
        void onPhraseSend(TextMessage textMessage);
        void onBack();
    }

    /**
     * Supplies the tag put on outgoing messages, the profile and file handed to voice input, and
     * the media server that navigate resets.
     */
    private final PhraseBookSource serverSession;
    private final SwipeView swipeView;
    private final HudRootView rootView;
    private final Context context;
    /**
     * Set by showPhrase. navigate and updateNavigation read its size and items.
     */
    private List<SpannedPhrase> phraseList;
    /**
     * Stays -1 when the shown phrase is not found in phraseList. updateNavigation then disables
     * both arrows, and the counter reads "0/N".
     */
    private int currentIndex = -1;
    /**
     * The bound phrase. While bound it holds this controller as its view, and bindPhrase detaches
     * it before binding another.
     */
    private SpannedPhrase currentPhrase;
    private View hideActionsPanel;
    private TextView counterText;
    private View backButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ScrollView scrollView;
    private View phraseActionsPanel;
    private View phraseTextsPanel;
    private View topPanel;
    private TextView nameText;
    private View bottomPanel;
    private TextView summaryText;
    private View sendAsTextButton;
    private VoiceInputController voiceInput;
    private View recordButton;
    private TextView recordLabel;
    private ImageView recordIcon;
    private ImageView favoriteButton;
    private View playNormalButton;
    private ImageView playNormalIcon;
    private View playNormalProgress;
    private View playSlowButton;
    private ImageView playSlowIcon;
    private View playSlowProgress;
    private View progressPanel;
    /**
     * Non-null only while the vocab picker is open. It is cleared on selection or on dismiss, and
     * showVocabDialog refuses to open a second picker while it is set.
     */
    private DialogContainer vocabDialog;
    /**
     * Zero means not yet computed; getTouchSlop fills it in on first use.
     */
    private float touchSlop;
    private ChatPhraseListener listener;
    /**
     * While true, onClick and navigate do nothing. It is set during vocab loading and the picker
     * dialog, and for 100 ms after a replace hint. bindPhrase resets it.
     */
    private boolean busy;
    private ControlSpriteAnimator progressAnimator;
    private View progressLayer;

    // play button animation
    private boolean playingAnimation;
    private AnimatorSet playAnimator;

    /**
     * Read-only mode from setReadOnlyAndContent. It blocks both send-as-text and the record touch
     * handling.
     */
    private boolean inputLocked;
    /**
     * Order applied to each OrderedPhrase in bindPhrase, before its text is read.
     */
    private List<EPhraseBookContentOrder> contentOrder;

    /**
     * Reset on every press and set only when the permission callback reports RECORD_AUDIO as
     * granted without a notify, so move and release events act only after that.
     */
    private boolean recordPermissionGranted;
    private boolean recording;

    /**
     * Set whenever the phrase text changes. The owner polls it with isRefreshPending and resets it
     * with clearRefreshPending.
     */
    private boolean refreshPending;
    /**
     * Applied as the swipe view's layout height in setupViews.
     */
    private int fixedHeight;
    private boolean sendAsTextHidden;

    /**
     * Each value this setter reports goes to the owner's onIndexChanged. The record handler
     * submits 2 while the button is held and 0 on a cancelled gesture; the setter is built with
     * 1000L.
     */
    private final DelayedValueSetter holdTimer = new DelayedValueSetter(new DelayedValueSetter.ValueListener() {

        @Override
        public void onValueChanged(int value) {
            if (listener != null)
                listener.onIndexChanged(value);
        }
    }, 1000L);

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void clearRefreshPending() {
        refreshPending = false;
    }

    public SpannedPhrase getCurrentPhrase() {
        return currentPhrase;
    }

    /**
     * Stores the flag so views can be re-applied later. It takes effect at once because the button
     * is found in the constructor.
     */
    public void setSendAsTextHidden(boolean b) {
        sendAsTextHidden = b;
        updateSendAsTextVisibility();
    }

    private void updateSendAsTextVisibility() {
        if (sendAsTextButton != null) {
            if (sendAsTextHidden) {
                sendAsTextButton.setVisibility(View.GONE);
            } else {
                sendAsTextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created once and reused. It is built with the context of the phrase current at the first
     * call, so currentPhrase must already be bound. Every later phrase shares the same instance.
     */
    public VoiceInputController getVoiceInput() {
        if (voiceInput == null) {
            voiceInput = new VoiceInputController(serverSession.getProfile2(),
                rootView,
                context,
                new VoiceInputController.VoiceInputListener() {

                    @Override
                    public void onVoiceSent(String filepath, int duration, String progressPath, String progressLocalPath) {
                        recordButton.setEnabled(true);
                        if (listener != null) {
                            listener.onPhraseSend(new
                                TextMessage(serverSession.getTag(),
                                filepath,
                                duration,
                                currentPhrase,
                                null));
                            // Despite its name, this calls updatePhrase on the favorites module
                            // when the phrase is already stored there, and never removes it.
                            removeFavoriteIfPresent();
                        }
                    }

                    @Override
                    public void onVoiceDiscarded() {
                        recordButton.setEnabled(true);
                    }

                    @Override
                    public void onVoiceTapped() {
                        setRecordingState(false);
                        recordButton.setEnabled(true);
                    }

                    // Acts only if this press obtained permission. It leaves the recording state,
                    // cancels, then submits sampleRate 2 with the button disabled, the same way a
                    // release inside the button with a signal does. The voice callbacks re-enable
                    // the button.
                    @Override
                    public void onTimeout() {
                        if (recordPermissionGranted) {
                            setRecordingState(false);
                            getVoiceInput().cancelRecording();
                            HudInputVoiceArgs args = new HudInputVoiceArgs();
                            args.sampleRate = 2;
                            recordButton.setEnabled(false);
                            getVoiceInput().handleInput(args);
                        }
                    }
                },
                serverSession.getFile(),
                false,
                currentPhrase.getContext(),
                false,
                null,
                1);
            // Uses the same tag that goes on the messages this controller sends.
            voiceInput.setOwnerId(serverSession.getTag());
        }
        return voiceInput;
    }

    /**
     * The margin is 10% of the screen width: on a 1080 px wide screen, a touch up to 108 px
     * outside the record button still counts as inside.
     */
    private float getTouchSlop() {
        if (touchSlop == 0)
            touchSlop = My.Device.getScreenWidth() * 0.1f;
        return touchSlop;
    }

    public void setListener(ChatPhraseListener listener) {
        this.listener = listener;
    }

    /**
     * findViews must run before setupViews, because setupViews dereferences every view it found.
     */
    public ChatPhraseController(Context context, SwipeView view,
                                HudRootView rootView,
                                PhraseBookSource serverSession,
                                int fixedHeight) {
        this.context = context;
        this.swipeView = view;
        this.rootView = rootView;
        this.serverSession = serverSession;
        this.fixedHeight = fixedHeight;
        findViews();
        setupViews();
    }

    private void findViews() {
        // All lookups go through swipeView. getView returns that same view, so the getView()
        // lookups below search the same tree.
        hideActionsPanel = swipeView.findViewById(R.id.pnlHideActions1);
        phraseTextsPanel = swipeView.findViewById(R.id.pnlPhraseTexts);
        counterText = (TextView)swipeView.findViewById(R.id.txtCounter);
        backButton = swipeView.findViewById(R.id.btnBack);
        prevButton = (ImageView)swipeView.findViewById(R.id.btnPrev);
        nextButton = (ImageView)swipeView.findViewById(R.id.btnNext);

        scrollView = (ScrollView)swipeView.findViewById(android.support.design.R.id.scroll);
        phraseActionsPanel = swipeView.findViewById(R.id.pnlPhraseActions);
        topPanel = swipeView.findViewById(R.id.pnlPhraseTop);
        nameText = (TextView)swipeView.findViewById(R.id.txtName);
        bottomPanel = swipeView.findViewById(R.id.pnlPhraseBottom);
        summaryText = (TextView)swipeView.findViewById(R.id.txtSummary);
        sendAsTextButton = swipeView.findViewById(R.id.btnSendAsText);
        recordButton = swipeView.findViewById(R.id.btnRecordAudio);
        recordLabel = (TextView)getView().findViewById(R.id.txtRecordAudio);
        recordIcon = (ImageView)getView().findViewById(R.id.imgRecordAudio);
        favoriteButton = (ImageView)swipeView.findViewById(R.id.btnFavorite);
        playNormalButton = swipeView.findViewById(R.id.btnPlayNormal);
        playNormalIcon = (ImageView)swipeView.findViewById(R.id.imgPlayNormal);
        playNormalProgress = swipeView.findViewById(R.id.progressPlayNormal);
        playSlowButton = swipeView.findViewById(R.id.btnPlaySlow);
        playSlowIcon = (ImageView)swipeView.findViewById(R.id.imgPlaySlow);
        playSlowProgress = swipeView.findViewById(R.id.progressPlaySlow);
        // progressLayer and progressAnimator are children of progressPanel, and hideProgress and
        // showProgress toggle the three together.
        progressPanel = getView().findViewById(R.id.pnlProgressDetails);
        progressLayer = progressPanel.findViewById(com.zenvitor.android.common.R.id.pnlProgress);
        progressAnimator = (ControlSpriteAnimator)progressPanel.findViewById(R.id.progress);
    }

    private void setupViews() {
        // The layout params are replaced with fixedHeight, and requestLayout is needed for the new
        // height to be applied.
        swipeView.getLayoutParams().height = fixedHeight;
        swipeView.requestLayout();
        backButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        sendAsTextButton.setOnClickListener(this);
        playNormalButton.setOnClickListener(this);
        playSlowButton.setOnClickListener(this);
        // The record button takes a touch listener instead of a click listener so it can follow
        // the press, moves and release of a hold-to-record gesture.
        recordButton.setOnTouchListener(this);
        nameText.setFocusable(false);
        // The same HPMovementMethod instance handles both span movement and long clicks. The texts
        // are not focusable, so tapping them does not take focus from the card.
        nameText.setMovementMethod(HPMovementMethod.getInstance());
        nameText.setOnLongClickListener(HPMovementMethod.getInstance());
        summaryText.setFocusable(false);
        summaryText.setMovementMethod(HPMovementMethod.getInstance());
        summaryText.setOnLongClickListener(HPMovementMethod.getInstance());

        // Sizes the text panel once, after the first layout in which both panels have a height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Swipes mirror the buttons: right is back, up is next and down is previous. The enabled
        // state that updateNavigation sets on the arrow buttons gates the swipes as well.
        swipeView.setSwipeHandler(new SwipeView.SwipeHandler() {
            @Override
            public void onSwipeRight() {
                hideProgress();
                if (listener != null)
                    listener.onBack();
            }

            @Override
            public void onSwipeUp() {
                if (nextButton.isEnabled())
                    navigate(1);
            }

            @Override
            public void onSwipeDown() {
                if (prevButton.isEnabled())
                    navigate(-1);
            }
        });

        progressPanel.setBackgroundResource(com.zenvitor.android.common.R.drawable.skin_back_white_transparency);
        progressAnimator.setProgressStyle(LoadingStyle.createDefault());
        // hideProgress acts only if the panel is VISIBLE, so this hides it only when the layout
        // inflated it visible.
        hideProgress();
        updateSendAsTextVisibility();
    }

    public View getView() {
        return swipeView;
    }

    /**
     * The list and index must be set before binding, because bindPhrase ends in updateNavigation,
     * which reads both.
     */
    public void showPhrase(SpannedPhrase phrase, List<SpannedPhrase> phrases) {
        setPhraseList(phrase, phrases);
        bindPhrase(phrase);
    }

    /**
     * Establish context phrase. Search for position.
     */
    private void setPhraseList(SpannedPhrase phrase, List<SpannedPhrase> phrases) {
        // Starts at -1 so that a phrase missing from the list, or a null list, leaves no valid
        // position.
        currentIndex = -1;
        this.phraseList = phrases;

        if (phraseList != null) {
            for(int i=0;i<phraseList.size();i++) {
                SpannedPhrase item = phraseList.get(i);
                // Takes the first item whose id and source language both equal the phrase's. An
                // equal id under another source language does not match.
                if (item.getId() == phrase.getId()
                    && item.getSourceLang() == phrase.getSourceLang()) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Steps by a relative offset. With 5 phrases and currentIndex 4, last is 4, so a step of 1
     * returns at once. A list of one or zero items never navigates. The clamping below keeps steps
     * larger than one inside 0 to last.
     */
    private void navigate(int index) {
        if (index == 0 || busy)
            return;

        int last = phraseList.size() - 1;

        if (last <= 0 || (index > 0 && currentIndex >= last) ||
                (index < 0 && currentIndex <= 0)) {
            return;
        }

        currentIndex += index;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex > last) {
            currentIndex = last;
        }

        // When the media server was last set to a phrase or diction source, its type is cleared
        // and it is reset before the next phrase binds.
        MediaSourceServer mediaSource = (MediaSourceServer) serverSession.getMediaServer();
        if (mediaSource.type == MediaSourceServer.MediaSource.PHRASE_DICTION
            || mediaSource.type == MediaSourceServer.MediaSource.PHRASE) {
            mediaSource.type = null;
            mediaSource.reset();
        }

        bindPhrase(phraseList.get(currentIndex));
    }

    /**
     * Detaches the old phrase first so it no longer sends updates to this controller, then
     * attaches the new one. busy is cleared because any pending vocab work belonged to the
     * previous binding.
     */
    private void bindPhrase(SpannedPhrase phrase) {
        if (currentPhrase != null) {
            currentPhrase.clearView(this);
        }

        busy = false;
        currentPhrase = phrase;
        currentPhrase.setView(this);

        // The content order must be set before bindText, so the texts read below already reflect
        // it.
        if (currentPhrase instanceof OrderedPhrase)
            ((OrderedPhrase)currentPhrase).setContentOrder(contentOrder);

        // Each new phrase starts scrolled to the top with any progress overlay hidden.
        scrollView.scrollTo(0,0);
        hideProgress();
        bindText();
        updateFavoriteIcon(getCurrentPhrase().getContext().getPhrasesModule().containsPhrase(currentPhrase));
        setControlsVisible(currentPhrase.hasActions());

        updateNavigation();
    }

    /**
     * For example, with 3 phrases at index 1 both arrows are enabled and the counter shows "2/3".
     * At index -1 both are disabled and it shows "0/3". Locale.ENGLISH keeps the counter's digits
     * ASCII on any device locale.
     */
    private void updateNavigation() {
        final boolean has_next = currentIndex >= 0 && phraseList.size() > currentIndex + 1;
        final boolean has_prev = currentIndex >= 1;
        nextButton.setEnabled(has_next);
        nextButton.setImageBitmap(has_next
                ? ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down)
                : ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down_sub));
        prevButton.setEnabled(has_prev);
        prevButton.setImageBitmap(has_prev
                ? ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_up)
                : ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_up_sub));
        counterText.setText(String.format(Locale.ENGLISH,"%d/%d", currentIndex + 1, phraseList.size()));
    }

    /**
     * NONE shows the loading spinner, PLAYING starts the pulse, PAUSED only stops the pulse and
     * keeps the icons as they are, and STOPPED restores both play icons. Any other state is
     * ignored.
     */
    private void updateAudioState(EAudioState audioState) {
        switch (audioState) {
            case NONE:
                showLoadingState();
                break;
            case PLAYING:
                showPlayingState();
                break;
            case PAUSED:
                resetPlayAnimation();
                break;
            case STOPPED:
                showStoppedState();
                break;
        }
    }

    private void showStoppedState() {
        playNormalProgress.setVisibility(View.GONE);
        playSlowProgress.setVisibility(View.GONE);
        playNormalIcon.setVisibility(View.VISIBLE);
        playSlowIcon.setVisibility(View.VISIBLE);
        playNormalIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_play));
        playSlowIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_slow_play));
        resetPlayAnimation();
    }

    /**
     * playingAnimation is cleared before the animator is cancelled, so any end callback that runs
     * afterwards stops the pulse loop instead of starting another pulse.
     */
    private void resetPlayAnimation() {
        playingAnimation = false;
        if (playAnimator != null) {
            playAnimator.cancel();
            playAnimator = null;
        }
        playNormalIcon.setAlpha(1f);
        playSlowIcon.setAlpha(1f);
    }

    /**
     * Dictation audio belongs to the slow button, so that icon gets the audio image and pulses,
     * and the other keeps full alpha.
     */
    private void showPlayingState() {
        playSlowProgress.setVisibility(View.GONE);
        playNormalProgress.setVisibility(View.GONE);
        playNormalIcon.setVisibility(View.VISIBLE);
        playSlowIcon.setVisibility(View.VISIBLE);
        if (currentPhrase.isDictation()) {
            playSlowIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_audio));
            playNormalIcon.setAlpha(1f);
        } else {
            playNormalIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_audio));
            playSlowIcon.setAlpha(1f);
        }

        playingAnimation = true;
        animatePlayIcon(true);
    }

    /**
     * Checking visibility first keeps the sprite animation from being stopped when it was not
     * running. showProgress uses the matching check so it never restarts an animation already
     * running.
     */
    private void hideProgress() {
        if (progressPanel.getVisibility() == View.VISIBLE) {
            progressPanel.setVisibility(View.GONE);
            progressLayer.setVisibility(View.GONE);
            progressAnimator.setVisibility(View.GONE);
            progressAnimator.stopAnimation();
        }
    }

    private void showProgress() {
        if (progressPanel.getVisibility() == View.GONE) {
            progressPanel.setVisibility(View.VISIBLE);
            progressLayer.setVisibility(View.VISIBLE);
            progressAnimator.setVisibility(View.VISIBLE);
            progressAnimator.startAnimation();
        }
    }

    /**
     * Plays a loop of 400 ms pulses, alternating pulseOut and pulseIn, each started from the
     * previous one's end callback. The pulsing icon is the slow one for dictation and the normal
     * one otherwise. When the loop stops, an alpha reset to 1 is posted, because the last pulse
     * can leave the icon partly faded.
     */
    private void animatePlayIcon(boolean direct) {
        final View view;
        if (currentPhrase.isDictation()) {
            view = playSlowIcon;
        } else {
            view = playNormalIcon;
        }

        // Checked after the view is chosen and before any animator is created, so a stopped loop
        // starts nothing new.
        if (!playingAnimation)
            return;

        if (direct) {
            playAnimator = AnimationHelper.pulseOut(view,
                new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        animatePlayIcon(false);
                        if (!playingAnimation) {
                            view.post(new Runnable(){
                                @Override
                                public void run() {
                                    view.setAlpha(1f);
                                }
                            });
                        }
                    }
                });
        } else {
            playAnimator = AnimationHelper.pulseIn(view,
                new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        animatePlayIcon(true);
                        if (!playingAnimation) {
                            view.post(new Runnable(){
                                @Override
                                public void run() {
                                    view.setAlpha(1f);
                                }
                            });
                        }
                    }
                });
        }
        playAnimator.setDuration(400);
        playAnimator.start();
    }

    /**
     * The spinner takes the place of the icon on the button whose audio is loading, and the other
     * button keeps its icon. Any running pulse is stopped.
     */
    private void showLoadingState() {
        if (currentPhrase.isDictation()) {
            playSlowIcon.setVisibility(View.GONE);
            playSlowProgress.setVisibility(View.VISIBLE);
            playNormalProgress.setVisibility(View.GONE);
            playNormalIcon.setVisibility(View.VISIBLE);
        } else {
            playNormalProgress.setVisibility(View.VISIBLE);
            playNormalIcon.setVisibility(View.GONE);
            playSlowProgress.setVisibility(View.GONE);
            playSlowIcon.setVisibility(View.VISIBLE);
        }
        resetPlayAnimation();
    }

    private void updateFavoriteIcon(boolean added) {
        favoriteButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(added
            ? R.drawable.ic_chat_added_as_favorite : R.drawable.ic_chat_add_as_favorite));
    }

    /**
     * Rebuilds both texts from the phrase. In developer mode a line such as "[x, 12]" (target
     * language and id) is appended after the summary, or stands alone when the summary is null. A
     * non-empty summary switches the top panel to the expanded background and shows the bottom
     * panel.
     */
    private void bindText() {
        CharSequence name = currentPhrase.getPrimaryText();
        CharSequence summary = currentPhrase.getSecondaryText();

        if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            summary = TextUtils.concat(summary == null ? "" : TextUtils.concat(summary, My.Environment.getLineSeparator()),
                String.format("[%s, %s]", currentPhrase.getTargetLang(), currentPhrase.getId())
            );
        }

        // SPANNABLE buffers let HPMovementMethod act on the phrase's spans.
        nameText.setText(name, TextView.BufferType.SPANNABLE);

        if (!TextUtils.isEmpty(summary)) {
            summaryText.setText(summary, TextView.BufferType.SPANNABLE);
            topPanel.setBackgroundResource(com.zenvitor.android.common.R.drawable.chat_phrase_back_expand_v2);
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            summaryText.setText("");
            topPanel.setBackgroundResource(com.zenvitor.android.common.R.drawable.chat_phrase_back_v2);
            bottomPanel.setVisibility(View.GONE);
        }
        setControlsVisible(currentPhrase.hasActions());
    }

    @Override
    public void onClick(View view) {
        // While busy, every click is ignored, the back button included. Views are matched by id.
        if (busy)
            return;

        if (view.getId() == backButton.getId()) {
            hideProgress();
            if (listener != null)
                listener.onBack();
            return;
        }

        if (view.getId() == sendAsTextButton.getId()) {
            if (!inputLocked) {
                sendAsText();
            }
            return;
        }

        if (view.getId() == favoriteButton.getId()) {
            toggleFavorite();
            return;
        }

        if (view.getId() == playNormalButton.getId()) {
            // Only asks the phrase to play. Icon changes arrive later through onAudioStateChanged.
            getCurrentPhrase().playPhrase();
            return;
        }

        if (view.getId() == playSlowButton.getId()) {
            getCurrentPhrase().playDiction();
            return;
        }

        if (view.getId() == prevButton.getId()) {
            if(prevButton.isEnabled()) {
                navigate(-1);
            }
            return;
        }

        if (view.getId() == nextButton.getId()) {
            if(nextButton.isEnabled()) {
                navigate(1);
            }
            return;
        }
    }

    /**
     * The icon is set from the inverted prior state instead of re-reading the module after the
     * change.
     */
    private void toggleFavorite() {
        if (currentPhrase != null) {
            boolean added = currentPhrase.getContext().getPhrasesModule().containsPhrase(currentPhrase);
            if (added) {
                currentPhrase.getContext().getPhrasesModule().removePhrase(currentPhrase);
            } else {
                currentPhrase.getContext().getPhrasesModule().addPhrase(currentPhrase);
            }
            updateFavoriteIcon(!added);
        }
    }

    /**
     * Send current phrase
     */
    private void sendAsText() {
        if (listener != null) {
            listener.onPhraseSend(
                new TextMessage(serverSession.getTag(), null, 0, currentPhrase, null));
            removeFavoriteIfPresent();
        }
    }

    /**
     * Called by the phrase for a masked word. It shows progress and logs analytics; the one-time
     * event is tracked through a user setting. Then it sets busy and loads vocab asynchronously.
     * Only entries translated into the phrase's language are kept, each is tagged with the
     * phrase's book and cast to VocabItem, so the loaded models must be VocabItem instances.
     */
    @Override
    public void setVocab(IVocabMask mask) {
        showProgress();
        if (!AppConfig.instance.getUserSettings().isShowVocabListOnce()) {
            AppConfig.instance.getUserSettings().setShowVocabListOnce(true);
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("Action", "Show Vocab List once");
            AnalyticsTracker.logEventWithParams("Action Chat", eventValue);
        }
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("Action", "Show Vocab List");
        AnalyticsTracker.logEventWithParams("Action Chat", eventValue);

        busy = true;
        currentPhrase.getContext().loadVocab(mask.getText(), new IVocabLoadListener() {
            @Override
            public void onVocabsLoaded(List<IModelVocab> vocabs) {
                List<VocabItem> items = new ArrayList<>();
                for(IModelVocab v : vocabs) {
                    if (v.isTranslated(currentPhrase.getLanguage())) {
                        v.setPhraseBook(currentPhrase.getBook());
                        items.add((VocabItem)v);
                    }
                }
                showVocabDialog(items, mask);
            }
        });
    }

    /**
     * If a picker is already open, this only clears busy. If no activity is available, it clears
     * busy and hides progress. Otherwise it builds the picker dialog. Outside taps do not close
     * the dialog, and the cancel button (id 1) has no handler of its own.
     */
    public void showVocabDialog(final List<VocabItem> items, final IVocabMask mask) {
        if (vocabDialog == null) {
            Activity activity = ProgramHelper.getProgramController().getActivity();
            if (activity == null) {
                busy = false;
                hideProgress();
                return;
            }

            VocabListView vocabPicker = new VocabListView(this.context,
                new VocabListView.VocabListListener() {
                    @Override
                    public void onVocabSelected(VocabItem vocabItem) {
                        // Selecting a word closes the dialog and passes the chosen vocab to the
                        // mask. busy is cleared only in the dismiss listener below.
                        if (vocabDialog != null) {
                            vocabDialog.close();
                            vocabDialog = null;
                        }
                        mask.setVocab(vocabItem.getVocab());
                    }
                });

            View view = vocabPicker.getView();
            vocabPicker.setVocabs(items);

            DialogView dialogView = new DialogView(this.context);
            dialogView.setContent(view);
            dialogView.setColorScheme(DialogView.EColorScheme.WhiteVocabs);
            dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
            dialogView.setTitle(ProgramHelper.getString(R.string.select_one));

            vocabDialog = Dialogs.show(activity, dialogView);
            vocabDialog.setDismissible(false);
            vocabDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    vocabDialog = null;
                    busy = false;
                }
            });
            hideProgress();
        } else {
            busy = false;
        }
    }

    @Override
    public void onTextChanged() {
        // The owner learns of the change through refreshPending, since the listener has no
        // callback for it.
        bindText();
        refreshPending = true;
    }

    /**
     * Shows a toast above the card. busy doubles as a 100 ms debounce that also blocks clicks for
     * that time. The toast's y offset is the card's screen top minus the indent_70 dimension.
     */
    @Override
    public void showReplaceHint() {
        if (!busy) {
            busy = true;
            Rect itemRect = ViewHelper.getRectOnScreen(swipeView);
            Toast toast = Toast.makeText(ProgramHelper.getContext(),
                ProgramHelper.getString(R.string.replace_this_with_as_appropriate_when_recording),
                Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                0,
                itemRect.top - ProgramHelper.getContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_70));
            toast.show();
            swipeView.postDelayed(new Runnable(){
                @Override
                public void run() {
                    busy = false;
                }
            }, 100);
        }
    }

    @Override
    public void onAudioStateChanged(EAudioState audioState) {
        updateAudioState(audioState);
    }

    /**
     * Removes itself once both heights are positive, so it sizes the panel once. For example, with
     * a scroll height of 800, indent_5 of 10 and an actions panel of 200, the minimum height is
     * 800 - (30 + 200) = 570.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(scrollView.getHeight() > 0 && phraseActionsPanel.getHeight() > 0) {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                int indent = context.getResources().getDimensionPixelSize(R.dimen.indent_5);
                phraseTextsPanel.setMinimumHeight(scrollView.getHeight()-(indent*3+phraseActionsPanel.getHeight()));
            }
        }
    };

    private void removeFavoriteIfPresent() {
        if (currentPhrase != null) {
            if (currentPhrase.getContext().getPhrasesModule().containsPhrase(currentPhrase))
                currentPhrase.getContext().getPhrasesModule().updatePhrase(currentPhrase);
        }
    }

    /**
     * Returning false when locked, or for other views, leaves the touch to the view's default
     * handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == recordButton.getId() && !inputLocked) {
            return handleRecordTouch(view, motionEvent);
        }
        return false;
    }

    /**
     * Always returns true so this view keeps receiving the rest of the gesture. The press requests
     * permission and starts recording only from the callback, and only when isShortRecording is
     * true. Later events act only while recording with permission granted.
     */
    private boolean handleRecordTouch(View view, MotionEvent motionEvent) {
        Rect rect = ViewHelper.getRectOnScreen(view);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordPermissionGranted = false;
                ProgramHelper.getProgramController().getPermissionManager().requestPermission(ProgramHelper.getProgramController().getActivity(),
                    EPermission.RECORD_AUDIO,
                    new IPermissionListener() {
                        @Override
                        public void onPermissionResult(EPermission permission, boolean isAlways, boolean notify) {
                            if (permission != EPermission.RECORD_AUDIO
                                || !isAlways
                                || notify)
                                return;

                            recordPermissionGranted = true;
                            if (getVoiceInput().isShortRecording()) {
                                holdTimer.submit(2);
                                setRecordingState(true);
                                HudInputVoiceArgs args = new HudInputVoiceArgs();
                                args.sampleRate = 0;
                                getVoiceInput().handleInput(args);
                            }
                        }
                    });
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move re-submits 2 to holdTimer and sends sampleRate 3, with channels 0
                // inside the slop-expanded button rect and 1 outside it. For example, with a
                // button spanning x 100 to 300 and a slop of 108, x from -8 to 408 counts as
                // inside.
                if (recording && recordPermissionGranted) {
                    holdTimer.submit(2);
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    if (motionEvent.getRawX() >= rect.left - getTouchSlop() &&
                        motionEvent.getRawY() >= rect.top - getTouchSlop() &&
                        motionEvent.getRawX() <= rect.right + getTouchSlop() &&
                        motionEvent.getRawY() <= rect.bottom + getTouchSlop()) {
                        args.sampleRate = 3;
                        args.channels = 0;
                        getVoiceInput().handleInput(args);
                    } else {
                        args.sampleRate = 3;
                        args.channels = 1;
                        getVoiceInput().handleInput(args);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the recording state ends and the recording is cancelled before args
                // are sent. Inside the rect with a signal, sampleRate 2 is sent and the button
                // stays disabled until a voice callback re-enables it. Without a signal, a toast
                // appears if anything was recorded, and sampleRate 1 is sent. Outside the rect,
                // sampleRate 1 is sent.
                if (recording && recordPermissionGranted) {
                    setRecordingState(false);
                    getVoiceInput().cancelRecording();
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    if (motionEvent.getRawX() >= rect.left - getTouchSlop() &&
                        motionEvent.getRawY() >= rect.top - getTouchSlop() &&
                        motionEvent.getRawX() <= rect.right + getTouchSlop() &&
                        motionEvent.getRawY() <= rect.bottom + getTouchSlop()) {
                        if(getVoiceInput().hasSignal()) {
                            args.sampleRate = 2;
                            recordButton.setEnabled(false);
                        } else {
                            if(getVoiceInput().isRecorded()) {
                                Toast.makeText(context, context.getResources().getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
                            }
                            args.sampleRate = 1;
                        }
                        getVoiceInput().handleInput(args);
                    } else {
                        args.sampleRate = 1;
                        getVoiceInput().handleInput(args);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture submits 0 to holdTimer and sends sampleRate 1. This path
                // does not call cancelRecording.
                if (recording && recordPermissionGranted) {
                    holdTimer.submit(0);
                    setRecordingState(false);
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    args.sampleRate = 1;
                    getVoiceInput().handleInput(args);
                }
                break;
        }
        return true;
    }

    /**
     * Keeps the recording flag and the button's red (recording) or white (idle) look in step.
     */
    private void setRecordingState(boolean state) {
        recording = state;
        if (state) {
            recordLabel.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
            recordIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_white));
            recordButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_red);
        } else {
            recordLabel.setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
            recordIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_red));
            recordButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_white);
        }
    }

    /**
     * Returns true only when the voice HUD was visible and was reset. A voice input never created
     * counts as inactive.
     */
    public boolean cancelVoiceInput() {
        return stopVoiceInputIfActive();
    }

    private boolean stopVoiceInputIfActive() {
        if (voiceInput != null && voiceInput.isHudVisible()) {
            voiceInput.reset();
            setRecordingState(false);
            recordButton.setEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * The read-only flag always applies. The phrase is rebound only when the content order really
     * changed.
     */
    public void setReadOnlyAndContent(boolean readOnly, List<EPhraseBookContentOrder> newValue) {
        inputLocked = readOnly;

        boolean refreshContent = false;
        if (!sameContentOrder(contentOrder, newValue)) {
            contentOrder = newValue;
            refreshContent = true;
        }

        // rebind only when a phrase is already shown
        if (refreshContent && currentPhrase != null)
            bindPhrase(currentPhrase);
    }

    /**
     * Two nulls are equal and one null is not. Otherwise lists are equal only at the same length
     * with the same entry at each index, so [A, B] and [B, A] differ.
     */
    private boolean sameContentOrder(List<EPhraseBookContentOrder> o1, List<EPhraseBookContentOrder> o2) {
        if ((o1 == null) != (o2 == null))
            return false;
        if (o1 == null)
            return true;
        if (o1.size() != o2.size())
            return false;
        for(int i=0;i<o1.size();i++) {
            if (o1.get(i) != o2.get(i))
                return false;
        }
        return true;
    }

    /**
     * Writes visibility only when it differs from the current value, since bindPhrase and bindText
     * both call this on every bind.
     */
    public void setControlsVisible(boolean value) {
        int visible = value ? View.VISIBLE : View.GONE;
        if (hideActionsPanel.getVisibility() != visible) {
            hideActionsPanel.setVisibility(visible);
        }
    }

    /**
     * Rebinds the current phrase in full, including texts, favorite icon and navigation. It does
     * nothing before the first showPhrase.
     */
    public void refresh() {
        if (currentPhrase != null)
            bindPhrase(currentPhrase);
    }
}
