/*
 * Runs a translation panel. Typed text is translated from a source language to a target language,
 * the result can be spoken aloud, and a held button records a voice message that is sent along
 * with the translation. getView inflates the layout and wires the listeners, and it must run
 * before any other method that touches widgets; setInputAndTranslate or restoreState then fill the
 * panel in. Language choices flow from resolveLanguages or the list dialogs into translate, and
 * the asynchronous results come back through a lazily built TranslationDispatcher to
 * showTranslation. The handlers share the Boolean tag on the output field, the isPlaying and
 * isRecording flags, and the session's media server.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterLanguage;
import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.ContainerShownWaiter;
import com.zenvitor.android.help_classes.DelayedValueSetter;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.messages.ChatMessage;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.translate.Translation;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.android.servers.translate.TranslationItem;
import com.zenvitor.android.servers.translate.TranslationResult;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from the panel buttons and the two language rows, and raw touch events from the
 * record button, and tells them apart by view id.
 */
class TranslateSpeakController implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * Every call site checks this for null, so a null listener simply drops close, change-input,
     * timer and send events.
     */
    private TranslateListener listener;

    /**
     * Callbacks to the owner of the panel.
     */
    public interface TranslateListener {
        void onClose();

        /**
         * Receives the values submitted to hintTimer, which are 2 when recording starts or the
         * finger moves and 0 when recording stops.
         */
        void onTimerTick(int nSeconds);

        /**
         * Receives a ChatItem snapshot of both language codes and the input, output and
         * transcription texts.
         */
        void onChangeInput(ChatItem chatItem);

        /**
         * Receives a complete ChatMessage, built only when the voice recorder reports a sent
         * recording.
         */
        void onSendMessage(ChatMessage message);
    }

    private Context context;
    /**
     * Null until getView inflates the layout; getView uses it as its "already built" marker.
     */
    private View rootView;
    private View closeButton;
    private View changeInputButton;
    private View repeatButton;
    /**
     * Covers the panel while a text translation is in flight; showProgress and hideProgress also
     * start and stop progressAnimator with it.
     */
    private View progressPanel;
    private LinearLayout sourceLanguageLayout;
    private LinearLayout targetLanguageLayout;
    private EditText inputEditText;
    private EditText outputEditText;
    private EditText transcriptionEditText;
    /**
     * Takes the play button's place while speech audio for the output is being fetched, and is
     * hidden again by every path that restores the play button.
     */
    private ProgressBar progressBar;
    /**
     * Its enabled state and icon are recomputed by updatePlayButton whenever the input, output,
     * tag or target language may have changed.
     */
    private ImageView playButton;
    private View recordButton;
    private ImageView recordIcon;
    private TextView recordLabel;
    private HudRootView hudView;
    /**
     * Built on first use by getVoiceRecorder, which needs hudView, so getView must have run first.
     */
    private VoiceInputController voiceRecorder;
    /**
     * Built on first use by getTranslator as an anonymous subclass that routes results back into
     * this panel.
     */
    private TranslationDispatcher translator;
    /**
     * Null means auto-detect; every reader substitutes an empty code for it.
     */
    private LanguageEntry sourceLanguage;
    /**
     * Null means no usable target; its row then shows the unknown label, and the play button
     * cannot speak.
     */
    private LanguageEntry targetLanguage;
    /**
     * Source adapter lists an auto-detect row first; the target adapter uses the same items
     * without it.
     */
    private AdapterLanguage sourceAdapter;
    private AdapterLanguage targetAdapter;
    /**
     * Non-null while a language dialog is open; this blocks a second dialog and is cleared in the
     * dismiss listener.
     */
    private DialogContainer languageDialog;
    private DialogView dialogView;
    private ControlSpriteAnimator progressAnimator;
    /**
     * List views are kept between dialog openings and moved into each new dialog.
     */
    private SectionalListView sourceLanguageListView;
    private SectionalListView targetLanguageListView;
    /**
     * Supplies the profile, the media server used for playback, and the tag used as the owner id,
     * message room and settings key.
     */
    private ChatRoom session;
    /**
     * True between the media server's start callback and stopPlayAnimation; the play button stops
     * playback while it is set, and the pulse animation continues only while it holds.
     */
    private boolean isPlaying;
    /**
     * Language codes recorded by the last translate call; showTranslation drops results when the
     * current selection no longer matches them. Both are null until translate first runs, which
     * lets any result through.
     */
    private String fromLanguageCode;
    private String toLanguageCode;
    /**
     * Hidden before a language dialog opens; it may be null.
     */
    private final IKeyboardHolder keyboardHolder;

    /**
     * Only stores its arguments; no views exist until getView is called.
     */
    public TranslateSpeakController(Context context, ChatRoom session,
                                    TranslateListener list, IKeyboardHolder keyboardHolder) {
        this.context = context;
        this.session = session;
        this.listener = list;
        this.keyboardHolder = keyboardHolder;
    }

    private ProfileContext getProfile()
    {
        return session.getProfile();
    }

    /**
     * Creates the recorder once, bound to hudView, the session's audio configuration and the
     * session tag. Its listener re-enables the record button and refreshes the play button after
     * each outcome, and turns a sent recording into a ChatMessage for the owner.
     */
    private VoiceInputController getVoiceRecorder() {
        if (voiceRecorder == null) {
            voiceRecorder = new VoiceInputController(session.getProfile(),
                    hudView,
                    ProgramHelper.getContext(),
                    new VoiceInputController.VoiceInputListener() {

                        // Sends a translated message only when the output tag is true; otherwise
                        // the audio goes out with empty text and transcription, after an analytics
                        // event. Both branches carry the input text, the language codes (empty
                        // when unset), the audio path and duration, and the target language icons.
                        @Override
                        public void onVoiceSent(
                                String mediaPath,
                                int mediaDuration,
                                String mediaText,
                                String mediaTranscription) {
                            recordButton.setEnabled(true);
                            updatePlayButton();
                            // Unboxes the tag set by showTranslation, restoreState or
                            // setInputAndTranslate, so one of those must have run before a
                            // recording finishes.
                            boolean isReady = (boolean) outputEditText.getTag();
                            if (isReady) {
                                if (listener != null)
                                    listener.onSendMessage(new ChatMessage(session
                                            .getTag(), inputEditText.getText()
                                            .toString())
                                            .setText(outputEditText.getText()
                                                    .toString())
                                            .setTranscription(transcriptionEditText
                                                    .getText().toString())
                                            .setFromLanguage(sourceLanguage != null ? sourceLanguage
                                                    .getCode()
                                                    : "")
                                            .setToLanguage(targetLanguage != null ? targetLanguage
                                                    .getCode()
                                                    : "")
                                            .setAudio(session.getTag(),
                                                    mediaPath, mediaDuration)
                                            .setIconUrl(targetLanguage != null ? targetLanguage
                                                    .getIconUrl()
                                                    : null)
                                            .setIconUrl2x(targetLanguage != null ? targetLanguage
                                                    .getIconUrl2x()
                                                    : null));
                            } else {
                                if (listener != null) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("Action", "Send Record");
                                    AnalyticsTracker.logEventWithParams("Action Translate Text Audio", params);
                                    listener.onSendMessage(new ChatMessage(session
                                            .getTag(), inputEditText.getText()
                                            .toString())
                                            .setText("").setTranscription("") // no text or
                                            // transcription
                                            .setFromLanguage(sourceLanguage != null ? sourceLanguage
                                                    .getCode()
                                                    : "")
                                            .setToLanguage(targetLanguage != null ? targetLanguage
                                                    .getCode()
                                                    : "")
                                            .setAudio(session.getTag(),
                                                    mediaPath, mediaDuration)
                                            .setIconUrl(targetLanguage != null ? targetLanguage
                                                    .getIconUrl()
                                                    : null)
                                            .setIconUrl2x(targetLanguage != null ? targetLanguage
                                                    .getIconUrl2x()
                                                    : null));
                                }
                            }
                        }

                        // The recording produced nothing to send, so only the buttons are
                        // restored.
                        @Override
                        public void onVoiceDiscarded() {
                            recordButton.setEnabled(true);
                            updatePlayButton();
                        }

                        // Also clears the hint timer and the red recording look, because the tap
                        // ends the hold state.
                        @Override
                        public void onVoiceTapped() {
                            hintTimer.submit(0);
                            setRecordingState(false);
                            recordButton.setEnabled(true);
                            updatePlayButton();
                        }

                        // When the limit is hit while the button is still held, the recording ends
                        // the same way as a release inside the button with a signal. The session
                        // is cancelled, value 2 is passed, and the record button stays disabled
                        // until onVoiceSent or onVoiceDiscarded enables it again.
                        @Override
                        public void onTimeout() {
                            if (isRecording) {
                                setRecordingState(false);
                                getVoiceRecorder().cancelRecording();
                                HudInputVoiceArgs args = new HudInputVoiceArgs();
                                args.sampleRate = 2;
                                recordButton.setEnabled(false);
                                getVoiceRecorder().handleInput(args);
                            }
                        }
                    }, session.getProfile().getSettings().getAudioConfig(), false, true, true,
                    session, false, null);
            // Uses the session tag as owner, the same tag the sent ChatMessage is built with.
            voiceRecorder.setOwnerId(session.getTag());
            voiceRecorder.setPathMode(1);
        }
        return voiceRecorder;
    }

    /**
     * Zero marks a value that is not yet computed; getTouchSlop fills it on first use.
     */
    private float touchSlop;

    /**
     * Ten percent of the screen width, for example 108 px on a 1080 px wide screen, computed once
     * and reused by every up and move check.
     */
    private float getTouchSlop() {
        if (touchSlop == 0)
            touchSlop = My.Device.getScreenWidth() * 0.1f;
        return touchSlop;
    }

    /**
     * Each override calls the parent first and then updates this panel. onTranslated hands the
     * text result to showTranslation, and onPairTranslated handles the speech request started by
     * the play button.
     */
    private TranslationDispatcher getTranslator() {
        if (translator == null) {
            translator = new TranslationDispatcher(session.getProfile()) {
                @Override
                public void onTranslated(String text,
                                         String fromCode,
                                         String toCode,
                                         Translation translation) {
                    super.onTranslated(text, fromCode, toCode, translation);
                    showTranslation(translation);
                }

                // A text result becomes the input for an audio download, and that callback
                // restores the controls. A file result is played directly, and anything else only
                // restores the idle buttons.
                @Override
                public void onPairTranslated(final String fromLanguageCode,
                                             final String toLanguageCode,
                                             TranslationResult result) {
                    super.onPairTranslated(fromLanguageCode, toLanguageCode,
                            result);
                    if (result.isText()) {
                        try {
                            downloadAudio(result.text,
                                    fromLanguageCode,
                                    toLanguageCode,
                                    new FileListener() {
                                        @Override
                                        public void onRemoteFile(RemoteFileArgs args) {
                                            // Whatever happens next, the spinner gives way to the
                                            // play button and recording is allowed again.
                                            super.onRemoteFile(args);
                                            progressBar.setVisibility(View.GONE);
                                            playButton.setVisibility(View.VISIBLE);
                                            recordButton.setEnabled(true);
                                            // If the panel is no longer on screen, the downloaded
                                            // audio is not played.
                                            if (!rootView.isShown()) {
                                                showIdleState();
                                            } else {
                                                MediaSourceServer mediaSource = (MediaSourceServer) session.getMediaServer();
                                                // Plays only if the media server still holds the
                                                // speak request from the play button and its stored
                                                // path equals the current output text, so audio for
                                                // an older output is skipped. Example: speech is
                                                // requested for "Hallo", then a retranslation shows
                                                // "Bonjour" before the download ends; the texts
                                                // differ, so nothing plays.
                                                if (mediaSource.type == MediaSourceServer.MediaSource.AUDIO_TRANSLATE && !StringHelper.isEmpty(mediaSource.mediaPath)) {
                                                    if (mediaSource.mediaPath.compareTo(outputEditText.getText().toString()) == 0) {
                                                        playAudioFile(args.getFile());
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            showIdleState();
                            AppLogger.logUntaggedError(e);
                        }
                    }
                    // This check runs only when the result is not text. A text result restores
                    // the controls from its download callback instead.
                    else if (result.isFile())
                        playAudioFile(result.getFile());
                    else {
                        showIdleState();
                    }
                }
            };
        }
        return translator;
    }

    /**
     * Applies a result only when the codes recorded by translate still equal the current
     * selection; null recorded codes always pass. Example: translate recorded en and de, then
     * restoreState switched the target to fr. The late de result fails the check and is dropped
     * entirely, including the progress and play button updates.
     */
    private void showTranslation(Translation translation) {
        String fromCode = sourceLanguage != null ? sourceLanguage.getCode() : "";
        String toCode = targetLanguage != null ? targetLanguage.getCode() : "";
        if ((fromLanguageCode == null || fromLanguageCode.compareTo(fromCode) == 0)
                && (toLanguageCode == null || toLanguageCode.compareTo(toCode) == 0)) {

            changeInputButton.setEnabled(true);
            // Clears any italic, centered failure styling left over from an earlier failed result.
            outputEditText.setTypeface(Typeface.create(outputEditText.getTypeface(), Typeface.NORMAL));
            outputEditText.setGravity(Gravity.TOP);

            // A null or empty translation shows the failure string in italics, disables recording
            // and offers the repeat button. The tag is set to false first, so a voice message sent
            // afterwards carries no text.
            if (translation == null || StringHelper.isEmpty(translation.getText())) {
                recordButton.setEnabled(false);
                outputEditText.setTag(false);
                outputEditText.setTypeface(outputEditText.getTypeface(), Typeface.ITALIC);
                outputEditText.setGravity(Gravity.CENTER_HORIZONTAL);
                // restoreState and updatePlayButtonForText recognise a failed result by comparing
                // with this same string.
                outputEditText.setText(ProgramHelper.getContextString(R.string.report_sending_failed));
                // The plain minimum height applies because no transcription row is shown in the
                // failure state.
                int minHeight = ProgramHelper.getProgramController().getResources()
                        .getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
                outputEditText.setMinimumHeight(minHeight);
                outputEditText.setMinHeight(minHeight);
                transcriptionEditText.setText("");
                transcriptionEditText.setVisibility(View.GONE);
                transcriptionEditText.setText("");
                transcriptionEditText.setVisibility(View.GONE);
                repeatButton.setVisibility(View.VISIBLE);
            } else {
                recordButton.setEnabled(true);
                repeatButton.setVisibility(View.GONE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(translation.getText());
                TextFormatter.applySpans(ssb, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                // setText runs before setTag(true), so the text watcher still reads the previous
                // tag here; updatePlayButton at the end reads the new one.
                outputEditText.setText(ssb);
                outputEditText.setTag(true);

                // With auto-detect chosen, the language the server reported becomes the source
                // selection and its row is redrawn. If the profile has no entry for that code,
                // sourceLanguage stays null and the auto-detect label remains.
                if (sourceLanguage == null && !StringHelper.isEmpty(translation.getLanguageCode())) {
                    sourceLanguage = getProfile().getLists().getPrimaryItem(translation.getLanguageCode());
                    showLanguageValue(sourceLanguageLayout,
                            sourceLanguage != null ? sourceLanguage.getCode() : "",
                            ProgramHelper.getContextString(R.string.autodetect),
                            getSourceAdapter());
                }
                // A transcription switches the output to the taller minimum height and shows the
                // transcription row; otherwise the row is emptied and hidden.
                if (!StringHelper.isEmpty(translation.getTranscription())) {
                    int minHeight = ProgramHelper.getProgramController().getResources()
                            .getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text_with_transcription);
                    outputEditText.setMinimumHeight(minHeight);
                    outputEditText.setMinHeight(minHeight);
                    ssb = new SpannableStringBuilder(translation.getTranscription());
                    TextFormatter.applySpans(ssb, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                    transcriptionEditText.setText(ssb);
                    transcriptionEditText.setVisibility(View.VISIBLE);
                } else {
                    int minHeight = ProgramHelper.getProgramController().getResources()
                            .getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
                    outputEditText.setMinimumHeight(minHeight);
                    outputEditText.setMinHeight(minHeight);
                    transcriptionEditText.setText("");
                    transcriptionEditText.setVisibility(View.GONE);
                }
            }


            // Reached for both outcomes, so the progress panel always closes and the play button
            // reflects the new tag and text.
            hideProgress();
            updatePlayButton();
        }
    }

    /**
     * Puts back the record and play buttons when a speak request ends without playback starting.
     */
    private void showIdleState() {
        recordButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * A null or missing file is ignored, leaving the buttons as they are. The start and stop
     * callbacks switch the play button between its pulsing playing look and its normal look.
     */
    private void playAudioFile(File file) {
        if (file != null && file.exists()) {
            session.getMediaServer().play(file.getAbsolutePath(), new MediaServerV2.IMediaServerListener() {
                @Override
                public void onStarted(int id) {
                    showPlayingState();
                }

                @Override
                public void onStopped(int id) {
                    resetPlayState();
                }

            }, null);
        }
    }

    /**
     * Encodes the text with the profile's encoder, builds an audio request for that text and
     * language pair, and hands it to the profile's file loader; the listener receives the
     * downloaded file.
     */
    private void downloadAudio(
            String text,
            String fromCode,
            String toCode,
            FileListener listener
    ) {
        String url = getProfile()
                .getOption().getEncoder(false)
                .encode(text);
        getProfile()
                .getSettings()
                .getFileLoader()
                .loadFile(
                        new RemoteFileArgs(
                                session.getProfile().getRegistry()
                                        .getPlainAudioGetter(session.getProfile(), url, fromCode, toCode)),
                        listener);
    }

    /**
     * Refills the panel from a saved ChatItem without contacting the translator. Languages are
     * resolved again, the stored texts are shown, and a stored output that is empty or equals the
     * failure string brings back the failure look.
     */
    void restoreState(ChatItem chatItem) {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        changeInputButton.setEnabled(true);
        // Set before any output text, because the text watcher can reach updatePlayButton, which
        // unboxes this tag.
        outputEditText.setTag(false);

        resolveLanguages(chatItem.getSourceLanguage(), chatItem.getTargetLanguage());

        SpannableStringBuilder ssb = new SpannableStringBuilder(chatItem.getInputText());
        TextFormatter.applySpans(ssb, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
        inputEditText.setText(ssb);

        // The failure string counts as no output, because showTranslation writes that string into
        // the field and onChangeInput passes the field's text on unchanged.
        if (StringHelper.isEmpty(chatItem.getOutputText()) || chatItem.getOutputText().equals(ProgramHelper.getContextString(R.string.report_sending_failed))) {
            recordButton.setEnabled(false);
            outputEditText.setTag(false);
            outputEditText.setTypeface(outputEditText.getTypeface(), Typeface.ITALIC);
            outputEditText.setGravity(Gravity.CENTER_HORIZONTAL);
            outputEditText.setText(ProgramHelper.getContextString(R.string.report_sending_failed));
            repeatButton.setVisibility(View.VISIBLE);
            int minHeight = ProgramHelper.getProgramController().getResources()
                    .getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
            outputEditText.setMinimumHeight(minHeight);
            outputEditText.setMinHeight(minHeight);
            transcriptionEditText.setText("");
            transcriptionEditText.setVisibility(View.GONE);
            transcriptionEditText.setText("");
            transcriptionEditText.setVisibility(View.GONE);
        } else {
            repeatButton.setVisibility(View.GONE);
            recordButton.setEnabled(true);

            ssb = new SpannableStringBuilder(chatItem.getOutputText());
            TextFormatter.applySpans(ssb, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
            // setText precedes setTag(true), so the watcher still sees false here;
            // updatePlayButton at the end reads true.
            outputEditText.setText(ssb);
            outputEditText.setTag(true);


            if (!StringHelper.isEmpty(chatItem.getTranscription())) {
                int minHeight = ProgramHelper.getProgramController().getResources()
                        .getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text_with_transcription);
                outputEditText.setMinimumHeight(minHeight);
                outputEditText.setMinHeight(minHeight);
                ssb = new SpannableStringBuilder(chatItem.getTranscription());
                TextFormatter.applySpans(ssb, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                transcriptionEditText.setText(ssb);
                transcriptionEditText.setVisibility(View.VISIBLE);
            } else {
                int minHeight = ProgramHelper.getProgramController().getResources()
                        .getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
                outputEditText.setMinimumHeight(minHeight);
                outputEditText.setMinHeight(minHeight);
                transcriptionEditText.setText("");
                transcriptionEditText.setVisibility(View.GONE);
            }
        }

        // Both rows are redrawn after resolveLanguages, using the auto-detect and unknown labels
        // when a side is null.
        showLanguageValue(sourceLanguageLayout,
                sourceLanguage != null ? sourceLanguage.getCode() : "",
                ProgramHelper.getContextString(R.string.autodetect),
                getSourceAdapter());

        showLanguageValue(targetLanguageLayout,
                targetLanguage != null ? targetLanguage.getCode() : "",
                ProgramHelper.getContextString(R.string.unknown),
                getTargetAdapter());

        updatePlayButton();
    }

    /**
     * Shows new input and starts translating it right away. The output is cleared and its failure
     * styling removed first, so the panel starts from a neutral state.
     */
    public void setInputAndTranslate(String text, String fromCode, String toCode) {
        changeInputButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        // Set before setText("") so the watcher and the later updatePlayButton calls find a
        // defined tag.
        outputEditText.setTag(false);
        resolveLanguages(fromCode, toCode);

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        TextFormatter.applySpans(ssb, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
        inputEditText.setText(ssb);
        outputEditText.setText("");

        outputEditText.setGravity(Gravity.TOP);
        outputEditText.setTypeface(Typeface.create(outputEditText.getTypeface(), Typeface.NORMAL));

        showLanguageValue(
                sourceLanguageLayout,
                sourceLanguage != null ? sourceLanguage.getCode() : "",
                ProgramHelper.getContextString(R.string.autodetect),
                getSourceAdapter()
        );
        showLanguageValue(
                targetLanguageLayout,
                targetLanguage != null ? targetLanguage.getCode() : "",
                ProgramHelper.getContextString(R.string.unknown),
                getTargetAdapter()
        );

        // If the feature check inside translate fails, the panel keeps the new input with an empty
        // output and no progress.
        translate();
    }

    /**
     * The source is the profile entry for fromCode, kept only if it supports translation and
     * otherwise null (auto-detect). For the target, the locale saved for this session wins when it
     * supports translation. Without one, a non-null targetLanguage is kept, and only a null target
     * falls back to toCode, which is then saved as the session locale. Example: no saved locale,
     * null target, toCode de with translation gives a de target and saves de.
     */
    private void resolveLanguages(String fromCode, String toCode) {
        // source language from the given code, if allowed
        ListManager profileLists = getProfile().getLists();
        sourceLanguage = profileLists.getPrimaryItem(fromCode);
        boolean isLangCorrect = sourceLanguage != null && com.zenvitor.android.help_classes.AppLanguageHelper.hasTranslation(sourceLanguage.getCode(), getProfile());
        if (!isLangCorrect)
            sourceLanguage = null;

        // prefer the last selected target language, otherwise remember the given one
        String lastSelectedLangCode = AppConfig.instance.getUserSettings().getTranslateLocale(session.getTag());
        isLangCorrect = lastSelectedLangCode != null && com.zenvitor.android.help_classes.AppLanguageHelper.hasTranslation(lastSelectedLangCode, getProfile());
        if (isLangCorrect)
            targetLanguage = profileLists.getPrimaryItem(lastSelectedLangCode);
        if (targetLanguage == null) {
            targetLanguage = profileLists.getPrimaryItem(toCode);
            isLangCorrect = targetLanguage != null && com.zenvitor.android.help_classes.AppLanguageHelper.hasTranslation(targetLanguage.getCode(), getProfile());
            if (isLangCorrect)
                AppConfig.instance.getUserSettings().setTranslateLocale(session.getTag(), targetLanguage.getCode());
            else
                targetLanguage = null;
        }
    }

    /**
     * Records the language pair for showTranslation, stops playback, locks the buttons, clears the
     * output and shows progress before dispatching. Empty codes stand for auto-detect and unknown
     * and are logged under those names.
     */
    private void translate() {
        // When this feature check fails nothing happens at all, including no progress or button
        // changes.
        if (VersionInfoHandler.instance.checkFeature(1)) {
            String fromCode = sourceLanguage != null ? sourceLanguage.getCode() : "";
            String toCode = targetLanguage != null ? targetLanguage.getCode() : "";
            fromLanguageCode = fromCode;
            toLanguageCode = toCode;
            session.getMediaServer().stop();
            resetPlayState();

            repeatButton.setVisibility(View.GONE);

            changeInputButton.setEnabled(false);
            playButton.setEnabled(false);
            recordButton.setEnabled(false);
            outputEditText.setText("");
            transcriptionEditText.setText("");

            showProgress();

            Map<String, String> params = new HashMap<String, String>();
            params.put("From", TextUtils.isEmpty(fromCode) ? "Auto Detect": fromCode);
            params.put("To", TextUtils.isEmpty(toCode) ? "Unknown": toCode);
            AnalyticsTracker.logEventWithParams("Action Translate", params);

            // Input made only of smile tags and spaces is not sent; it is echoed back as its own
            // translation with no transcription. The pair check in showTranslation passes because
            // the codes were just recorded.
            if (isOnlySmiles(inputEditText.getText().toString().trim())) {
                Translation translation = new TranslationItem(inputEditText.getText().toString(), null, null, 0);
                showTranslation(translation);
            } else {
                getTranslator().translate(
                        inputEditText.getText().toString(),
                        fromCode,
                        toCode);
            }
        }
    }

    /**
     * Smile-only input disables the play button. With a true output tag the button is enabled, and
     * it shows the colored icon only when the target supports speech. For other targets it stays
     * enabled with the gray icon, so a tap can show the not-available toast in onClick.
     */
    private void updatePlayButton() {
        String text = inputEditText.getText().toString().trim();
        if (isOnlySmiles(text)) {
            playButton.setEnabled(false);
            playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_playback_gray));
        } else {
            // The tag must already hold a Boolean here, because the cast unboxes it.
            if ((boolean) outputEditText.getTag()) {
                if (targetLanguage == null || !targetLanguage.getData().isSpeakEnabled()) {
                    playButton.setEnabled(true);
                    playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_playback_gray));
                } else {
                    playButton.setEnabled(true);
                    playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_playback));
                }
            } else {
                playButton.setEnabled(false);
                playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_playback_gray));
            }
        }
    }

    /**
     * Fills a language row with the adapter's view for the code, or with an inflated text row
     * showing the fallback text when the adapter returns null. Either way the old children are
     * removed, so the row holds exactly one view.
     */
    private void showLanguageValue(
            LinearLayout layout,
            String code,
            String text,
            AdapterLanguage adapter) {
        View childView = adapter.createViewForCode(code, false);
        if (childView != null) {
            layout.removeAllViews();
        } else {
            LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
            childView = inflater.inflate(R.layout.control_settings_txtvalue, null);
            layout.removeAllViews();
            ((TextView) childView).setText(text);
        }
        layout.addView(childView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the layout once and caches it; the nested getView calls return the rootView just
     * assigned. Listener setup and the initial non-recording look follow, so every widget field is
     * non-null after the first call.
     */
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_translate_speak, null);
            changeInputButton = getView().findViewById(R.id.btnChangeInput);
            repeatButton = getView().findViewById(R.id.btnRepeat);
            closeButton = getView().findViewById(R.id.btnClose);
            sourceLanguageLayout = (LinearLayout) getView().findViewById(R.id.pnlTopValue);
            targetLanguageLayout = (LinearLayout) getView().findViewById(R.id.pnlBottomValue);
            inputEditText = (EditText) getView().findViewById(R.id.txtInText);
            outputEditText = (EditText) getView().findViewById(R.id.txtOutText);
            transcriptionEditText = (EditText) getView().findViewById(R.id.txtOutTranscription);
            progressPanel = getView().findViewById(com.zenvitor.android.common.R.id.pnlProgress);
            progressAnimator = (ControlSpriteAnimator) getView().findViewById(R.id.progress);
            playButton = (ImageView) getView().findViewById(R.id.btnListenSpeak);
            recordButton = getView().findViewById(R.id.btnRecordAudio);
            recordLabel = (TextView) getView().findViewById(R.id.txtRecordAudio);
            recordIcon = (ImageView) getView().findViewById(R.id.imgRecordAudio);
            hudView = (HudRootView) getView().findViewById(R.id.viewHud);
            progressBar = (ProgressBar) getView().findViewById(R.id.progressSpeak);
            setupListeners();
            setRecordingState(false);
        }
        return rootView;
    }

    /**
     * All clicks go to onClick and record button touches to onTouch. The progress animator is
     * started here and stopped again by hideProgress at the end, so the panel starts hidden.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(this);
        changeInputButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        recordButton.setOnTouchListener(this);
        sourceLanguageLayout.setOnClickListener(this);
        targetLanguageLayout.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        repeatButton.setVisibility(View.GONE);
        progressAnimator.setProgressStyle(LoadingStyle.createDefault());
        progressAnimator.startAnimation();
        // Every change to the output text rechecks the play button, including the clears done by
        // translate and setInputAndTranslate.
        outputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePlayButtonForText();
            }
        });
        hideProgress();
    }

    /**
     * An empty output or the failure string disables playback without reading the tag; any other
     * text defers to updatePlayButton.
     */
    private void updatePlayButtonForText() {
        String text = outputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            playButton.setEnabled(false);
            playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_playback_gray));
        } else if (text.compareTo(ProgramHelper.getContextString(R.string.report_sending_failed)) == 0) {
            playButton.setEnabled(false);
            playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_playback_gray));
        } else {
            updatePlayButton();
        }
    }

    /**
     * Used only by translate, while waiting for a text result.
     */
    private void showProgress() {
        progressPanel.setVisibility(View.VISIBLE);
        progressAnimator.startAnimation();
    }

    /**
     * Called from showTranslation once a matching result arrives, and once during setup.
     */
    private void hideProgress() {
        progressPanel.setVisibility(View.GONE);
        progressAnimator.stopAnimation();
    }

    /**
     * Opens at most one language dialog: while languageDialog is set, further calls are ignored,
     * and nothing happens without a current activity. The list view is reused between openings, so
     * it is first detached from its previous parent. The adapter is attached only once the
     * container reports it has loaded; if it is already attached, the loading indicator is hidden
     * straight away.
     */
    private void showListDialog(SectionalListView listView, SectionalListView.SectionalListAdapter adapter) {
        if (languageDialog == null) {
            Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity == null)
                return;

            if (keyboardHolder != null) {
                keyboardHolder.hide();
            }
            ViewHelper.removeFromParent(listView);

            final SectionalListView.SectionalListAdapter tmpAdapter = adapter;
            final SectionalListView tmpListView = listView;
            ContainerShownWaiter panel = new ContainerShownWaiter(this.context) {
                @Override
                protected void onLoaded() {
                    if (tmpListView.getAdapter() == null)
                        tmpListView.setAdapter(tmpAdapter);
                }

            };

            // From the second opening on, the list already has its adapter, so no loading phase is
            // shown.
            if (tmpListView.getAdapter() != null)
                panel.hideLoading();
            panel.setView(tmpListView);
            panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            dialogView = new DialogView(this.context);
            dialogView.setContent(panel);
            dialogView.setButton(1, ProgramHelper.getContextString(R.string.cancel), null);
            dialogView.setTitle(context.getResources().getString(R.string.choose_language));

            languageDialog = Dialogs.show(activity, dialogView);
            // Dismissal releases the dialog view and clears both fields, which lets the next
            // showListDialog call open a dialog.
            languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialogView != null)
                        dialogView.release();
                    dialogView = null;
                    languageDialog = null;
                }
            });
        }
    }

    /**
     * Built once. Choosing a row sets the source, redraws the source row, closes the dialog and
     * retranslates with the new pair.
     */
    private SectionalListView getSourceLanguageList() {
        if (sourceLanguageListView == null) {
            sourceLanguageListView = new SectionalListView(ProgramHelper.getProgramController());
            sourceLanguageListView.setDivider(ProgramHelper.getDrawableCompat(R.drawable.divider3));
            sourceLanguageListView.setChoiceMode(1);
            sourceLanguageListView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
                @Override
                public void onItemSelected(Adapter adapter, View view, int position, long id) {
                    LanguageItem item = getSourceAdapter().getItemAt(position);
                    sourceLanguage = item.getLanguage();
                    String code = sourceLanguage != null ? sourceLanguage.getCode() : "";
                    showLanguageValue(sourceLanguageLayout, code, ProgramHelper.getContextString(R.string.autodetect), getSourceAdapter());
                    if (languageDialog != null)
                        languageDialog.dismiss();
                    translate();
                }
            });
        }

        return sourceLanguageListView;
    }

    /**
     * Works like the source list, but the choice is also saved as this session's translate locale,
     * which resolveLanguages prefers next time.
     */
    private SectionalListView getTargetLanguageList() {
        if (targetLanguageListView == null) {
            targetLanguageListView = new SectionalListView(ProgramHelper.getProgramController());
            targetLanguageListView.setDivider(ProgramHelper.getDrawableCompat(R.drawable.divider3));
            targetLanguageListView.setChoiceMode(1);
            targetLanguageListView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
                @Override
                public void onItemSelected(Adapter adapter, View view, int position, long id) {
                    LanguageItem item = getTargetAdapter().getItemAt(position);
                    targetLanguage = item.getLanguage();
                    String code = targetLanguage != null ? targetLanguage.getCode() : "";
                    AppConfig.instance.getUserSettings().setTranslateLocale(session.getTag(), code);
                    showLanguageValue(targetLanguageLayout, code, ProgramHelper.getContextString(R.string.unknown), getTargetAdapter());
                    if (languageDialog != null)
                        languageDialog.dismiss();
                    translate();
                }
            });
        }

        return targetLanguageListView;
    }

    /**
     * Stops playback, ends an active recording HUD and restores the play button. cancelRecording
     * checks for a recorder, so this also works before any recording has happened.
     */
    public void reset() {
        session.getMediaServer().stop();
        cancelRecording();
        resetPlayState();
    }

    /**
     * Built once and reused by both adapters; later calls return the same list.
     */
    private List<LanguageItem> languageItems;
    private List<LanguageItem> languageItemsWithAuto;

    /**
     * Copies the shared item list and puts an auto-detect entry with empty code fields at index 0,
     * so only the source list offers auto-detect.
     */
    private List<LanguageItem> getSourceLanguagesWithAuto() {
        if (languageItemsWithAuto == null) {
            languageItemsWithAuto = new ArrayList<LanguageItem>(getLanguageItems());
            LanguageEntry any = new LanguageEntry(ProgramHelper.getContextString(R.string.autodetect), "", "");
            languageItemsWithAuto.add(0, new LanguageItem(getProfile(), any, false).setIconResId(R.drawable.ic_chat_translation));
        }
        return languageItemsWithAuto;
    }

    /**
     * Builds two sections. The first holds the user's native and learning languages, deduplicated,
     * limited to enabled translatable entries, sorted for the UI language and shown under the
     * "your languages" header. The second holds the profile's secondary list for the UI language,
     * filtered the same way and shown under the "other languages" header. Titles a and b are set
     * per section.
     */
    private List<LanguageItem> getLanguageItems() {
        if (languageItems == null) {
            languageItems = new ArrayList<LanguageItem>();
            ProfileContext pContext = getProfile();

            List<MomentFilter> filters = new ArrayList<MomentFilter>();
            filters.addAll(pContext.getUser().getNativeLanguages());
            filters.addAll(pContext.getUser().getLearningLanguages());

            List<MomentFilter> dFilters = com.zenvitor.android.help_classes.AppLanguageHelper.distinctByKey(filters);

            List<LanguageEntry> entries = new ArrayList<LanguageEntry>();
            for (MomentFilter l : dFilters) {
                // Filters with no matching profile entry are skipped, as are disabled entries and
                // entries without translation.
                LanguageEntry entry = pContext.getLists().getPrimaryItem(l.getLocale());
                if (entry != null && entry.getData().isEnabled() && entry.getData().isTranslationEnabled())
                    entries.add(entry);
            }
            ListManager.sortPrimaryList(pContext.getLocaleInfo().getLanguageCode(), false, entries);

            String topHeader = ProgramHelper.getContextString(R.string.your_languages) + ":";
            String botHeader = ProgramHelper.getContextString(R.string.other_languages) + ":";
            for (LanguageEntry entry : entries)
                languageItems.add(new LanguageItem(pContext, entry, false)
                        .setLabel(topHeader)
                        .setTitle("a")
                        .setSpecial(false));

            for (LanguageEntry entry : pContext.getLists().getSecondaryListFor(pContext.getLocaleInfo().getLanguageCode())) {
                if (entry.getData().isEnabled() && entry.getData().isTranslationEnabled())
                    languageItems.add(new LanguageItem(pContext, entry, false)
                            .setLabel(botHeader)
                            .setTitle("b")
                            .setSpecial(false));
            }
        }

        return languageItems;
    }

    /**
     * Built on first use over the list that includes auto-detect; the target adapter uses the list
     * without it.
     */
    private AdapterLanguage getSourceAdapter() {
        if (sourceAdapter == null) {
            sourceAdapter = new AdapterLanguage(context, getProfile(),
                    R.layout.control_icontext, getSourceLanguagesWithAuto())
                    .setFlags(true, true, true);
        }
        return sourceAdapter;
    }

    public AdapterLanguage getTargetAdapter() {
        if (targetAdapter == null) {
            targetAdapter = new AdapterLanguage(context, getProfile(),
                    R.layout.control_icontext, getLanguageItems())
                    .setFlags(true, true, true);
        }
        return targetAdapter;
    }

    /**
     * Dispatches by view id. The play button toggles: while playing it stops playback. Otherwise,
     * if the target supports speech, it marks the media server with the current output text and
     * asks the translator for speech, and onPairTranslated later downloads or plays the result.
     */
    @Override
    public void onClick(View v) {
        if (playButton.getId() == v.getId()) {
            if (isPlaying) {
                session.getMediaServer().stop();
                resetPlayState();
            } else {
                if (targetLanguage != null && targetLanguage.getData().isSpeakEnabled()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("To", targetLanguage.getCode());
                    AnalyticsTracker.logEventWithParams("Action Speak Text", params);
                    recordButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    // The stored path is the output text itself; onRemoteFile compares it with the
                    // field later to skip stale audio.
                    MediaSourceServer mediaSource = (MediaSourceServer) session.getMediaServer();
                    mediaSource.reset();
                    mediaSource.type = MediaSourceServer.MediaSource.AUDIO_TRANSLATE;
                    mediaSource.mediaPath = outputEditText.getText().toString();
                    getTranslator().translatePair(outputEditText.getText().toString(), targetLanguage.getCode());
                } else {
                    Toast.makeText(context, ProgramHelper.getContextString(R.string.audio_not_available_for_this_language), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (sourceLanguageLayout.getId() == v.getId()) {
            showListDialog(getSourceLanguageList(), getSourceAdapter());
        } else if (targetLanguageLayout.getId() == v.getId()) {
            showListDialog(getTargetLanguageList(), getTargetAdapter());
        } else if (changeInputButton.getId() == v.getId()) {
            if (listener != null) {
                listener.onChangeInput(new ChatItem(
                        sourceLanguage != null ? sourceLanguage.getCode() : "",
                        targetLanguage != null ? targetLanguage.getCode() : "",
                        inputEditText.getText().toString(),
                        outputEditText.getText().toString(),
                        transcriptionEditText.getText().toString()
                ));
            }
        } else if (closeButton.getId() == v.getId()) {
            if (listener != null)
                listener.onClose();
        } else if (repeatButton.getId() == v.getId()) {
            translate();
        }
    }

    /**
     * True only when the text has at least one smile match and its length equals seven characters
     * per smile match plus the matched spaces. Example: two smiles and one space pass for a
     * 15-character text, and any other character makes the length differ. Empty text has no smiles
     * and returns false.
     */
    private boolean isOnlySmiles(String text) {
        int smilesCount = TextFormatter.count(text, SmileSpanCreator.SMILE_TAG_PATTERN);
        boolean result = smilesCount > 0;
        if (result) {
            int spacesCount = TextFormatter.count(text, SmileSpanCreator.SPACE_PATTERN);
            result = smilesCount * 7 + spacesCount == text.length();
        }
        return result;
    }

    /**
     * True from the start of a recording until release, cancel, timeout, tap or cancelRecording.
     */
    private boolean isRecording;
    /**
     * Set only once the permission callback grants recording; up, move and cancel events are
     * ignored until then.
     */
    private boolean recordPermissionGranted;

    /**
     * Only the record button's events are handled, and those are always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return v.getId() == recordButton.getId() && handleRecordTouch(v, event);
    }

    /**
     * Drives hold-to-record. Down asks for permission and starts recording, move reports whether
     * the finger is still near the button, and up ends the recording. Cancel passes the same value
     * 1 as an outside release but skips cancelRecording.
     */
    private boolean handleRecordTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Audio recording
                recordPermissionGranted = false;
                // Recording starts only when RECORD_AUDIO is granted with no rationale pending and
                // the recorder's isShortRecording check passes; the play button is then locked.
                ProgramHelper.getProgramController().getPermissionManager().requestPermission(ProgramHelper.getProgramController().getCurrentActivity(), EPermission.RECORD_AUDIO, new IPermissionListener() {
                    @Override
                    public void onPermissionResult(EPermission permission, boolean isGranted, boolean shouldShowRequestPermissionRationale) {
                        if (permission == EPermission.RECORD_AUDIO && isGranted && !shouldShowRequestPermissionRationale) {
                            recordPermissionGranted = true;

                            if (getVoiceRecorder().isShortRecording()) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Action", "Record");
                                AnalyticsTracker.logEventWithParams("Action Translate Text Audio", params);

                                playButton.setEnabled(false);
                                hintTimer.submit(2);
                                setRecordingState(true);
                                HudInputVoiceArgs args = new HudInputVoiceArgs();
                                args.sampleRate = 0;
                                getVoiceRecorder().handleInput(args);
                            }
                        }
                    }
                });
                break;
            // Handled only for a recording this gesture started with permission.
            case MotionEvent.ACTION_UP:
                if (isRecording && recordPermissionGranted) {
                    setRecordingState(false);
                    getVoiceRecorder().cancelRecording();
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    // The touch point, in the button's own coordinates, is compared with its edges,
                    // each widened by the touch slop. Releasing inside that area submits the
                    // recording, and releasing outside it goes the other way.
                    if (event.getX() >= -getTouchSlop()
                            && event.getY() >= -getTouchSlop()
                            && event.getX() <= v.getWidth() + getTouchSlop()
                            && event.getY() <= v.getHeight() + getTouchSlop()) {
                        // Inside with a signal, value 2 is passed and both buttons stay disabled
                        // until the recorder reports back. Inside without a signal, the play
                        // button is refreshed, a toast appears if something was recorded, and
                        // value 1 is passed, the same as a release outside.
                        if (getVoiceRecorder().hasSignal()) {
                            args.sampleRate = 2;
                            recordButton.setEnabled(false);
                            playButton.setEnabled(false);
                        } else {
                            updatePlayButton();
                            if (getVoiceRecorder().isRecorded())
                                Toast.makeText(context, ProgramHelper.getContextString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
                            args.sampleRate = 1;
                        }
                        getVoiceRecorder().handleInput(args);
                    } else {
                        updatePlayButton();
                        args.sampleRate = 1;
                        getVoiceRecorder().handleInput(args);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isRecording && recordPermissionGranted) {
                    updatePlayButton();
                    hintTimer.submit(0);
                    setRecordingState(false);
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    args.sampleRate = 1;
                    getVoiceRecorder().handleInput(args);
                }
                break;
            // Each move refreshes the hint timer and tells the recorder, through channels 0 or 1,
            // whether the finger is within the slop-widened button area. This is the same area
            // test the up handler uses.
            case MotionEvent.ACTION_MOVE:
                if (isRecording && recordPermissionGranted) {
                    hintTimer.submit(2);
                    HudInputVoiceArgs args = new HudInputVoiceArgs();
                    if (event.getX() >= 0 - getTouchSlop()
                            && event.getY() >= 0 - getTouchSlop()
                            && event.getX() <= v.getWidth() + getTouchSlop()
                            && event.getY() <= v.getHeight() + getTouchSlop()) {
                        args.sampleRate = 3;
                        args.channels = 0;
                        getVoiceRecorder().handleInput(args);
                    } else {
                        args.sampleRate = 3;
                        args.channels = 1;
                        getVoiceRecorder().handleInput(args);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Only changes the flag and the button's colors and icon; the callers drive the recorder
     * itself.
     */
    private void setRecordingState(boolean value) {
        isRecording = value;
        if (isRecording) {
            recordLabel.setTextColor(ProgramHelper.getColorCompat(R.color.lrp_white));
            recordIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_white));
            recordButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_red);
        } else {
            recordLabel.setTextColor(ProgramHelper.getColorCompat(R.color.lrp_black1));
            recordIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_red));
            recordButton.setBackgroundResource(R.drawable.btn_bordered_white);
        }
    }

    /**
     * Acts only when a recorder exists and its HUD is visible, and returns whether it reset
     * anything.
     */
    private boolean cancelRecording() {
        boolean result;
        if (voiceRecorder != null && voiceRecorder.isHudVisible()) {
            voiceRecorder.reset();
            hintTimer.submit(0);
            setRecordingState(false);
            recordButton.setEnabled(true);
            updatePlayButton();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Forwards each submitted value to the owner's onTimerTick. It is created with a 1000 ms
     * argument at field initialization, so it exists before any handler runs.
     */
    private final DelayedValueSetter hintTimer = new DelayedValueSetter(
            new DelayedValueSetter.ValueListener() {
                @Override
                public void onValueChanged(int value) {
                    if (listener != null)
                        listener.onTimerTick(value);
                }
            }, 1000L);

    /**
     * The pulse step currently running; null when the button is not pulsing.
     */
    private AnimatorSet pulseAnimator;

    /**
     * Entered from the media server's start callback. isPlaying must be true before
     * animatePlayButton runs, or no pulse starts.
     */
    private void showPlayingState() {
        recordButton.setEnabled(false);
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_audio_big));

        isPlaying = true;
        animatePlayButton(true);
    }

    /**
     * Called on stop, reset and before each translation; stopPlayAnimation clears isPlaying, which
     * ends the pulse loop.
     */
    private void resetPlayState() {
        recordButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        updatePlayButton();
        stopPlayAnimation();
    }

    /**
     * Cancels the running step and restores full opacity; with isPlaying now false, the next
     * finished step starts nothing.
     */
    private void stopPlayAnimation() {
        isPlaying = false;

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }

        playButton.setAlpha(1.0f);
    }

    /**
     * Runs one 400 ms step, a fade out when show is true and a fade in otherwise. Its listener
     * starts the opposite step, so the button pulses for as long as isPlaying stays true.
     */
    private void animatePlayButton(final boolean show) {

        if (isPlaying) {

            if (show) {
                pulseAnimator = AnimationHelper.createFadeOutProgressAnimator(playButton, new AIListener(show));
            }
            else {
                pulseAnimator = AnimationHelper.createFadeInProgressAnimator(playButton, new AIListener(show));
            }
            pulseAnimator.setDuration(400);
            pulseAnimator.start();
        }
    }

    /**
     * Alternates the pulse: each finished step asks for the opposite one, which animatePlayButton
     * skips once playback has stopped.
     */
    private class AIListener implements AnimationHelper.IAnimationListener {
        private final boolean show;

        AIListener(boolean show) {
            this.show = show;
        }

        @Override
        public void onAnimationFinished() {
            animatePlayButton(!show);

            // When playback has ended, full opacity is posted to the view's queue so it is applied
            // after the animation callback returns.
            if (!isPlaying) {
                playButton.post(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setAlpha(1.0f);
                    }
                });
            }
        }
    }
}
