/*
 * Input panel tied to one MessageController that lets the user reply with text or with a recorded
 * voice clip. It switches between a ChatInputController3 text panel and a VoiceRecordControl
 * panel. getView inflates the layout lazily, creates both sub-controls and applies the starting
 * mode, so it must run before stopInput or setInputType. Feedback from either panel is stored on
 * the message with setFeedback, logged to analytics, and passed to the CommentListener together
 * with the message.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.entities.EntityTypes.InputMode;
import com.zenvitor.android.help_classes.FeedbackIconBinder;
import com.zenvitor.android.help_classes.FeedbackIconBinder.SideAlignment;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.messages.MessageController;
import com.zenvitor.android.messages.NamedItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class CommentInputControl implements View.OnClickListener, VoiceRecordControl.VoiceInputListener, ChatInputController3.ChatInputListener {
    private ChatRoom messenger;
    private IKeyboardHolder keyboardHolder;
    private CommentListener listener;
    private View textButton;
    private ChatInputController3 textInput;
    private View audioButton;
    private View closeButton;
    private VoiceRecordControl voiceInput;
    private Context context;
    private View view;
    /**
     * Current mode. It starts as TEXT, so the first getView shows the text panel.
     */
    private InputMode inputType = InputMode.TEXT;
    private MessageController message;
    /**
     * Holds each mode's toggle button and the side handed to FeedbackIconBinder: TEXT uses the
     * text button on the LEFT, AUDIO the audio button on the RIGHT. findViews fills it.
     */
    private Map<InputMode, Pair<SideAlignment, View>> modeViews;

    public CommentInputControl(Context context, CommentListener listener, MessageController message, ChatRoom messenger, IKeyboardHolder keyboardHolder) {
        this.context = context;
        this.listener = listener;
        this.message = message;
        this.messenger = messenger;
        this.keyboardHolder = keyboardHolder;
        this.modeViews = new HashMap<InputMode, Pair<SideAlignment, View>>();
    }

    public View getView() {
        if (view == null) {
            // The view field is set before findViews runs, so the getView calls inside findViews
            // return this view instead of inflating a new one.
            view = LayoutInflater.from(context).inflate(R.layout.layout_cell_comment, null);
            findViews();
            bindListeners();
        }
        return view;
    }

    private void findViews() {
        textButton = getView().findViewById(R.id.btnInputText);
        audioButton = getView().findViewById(R.id.btnInputAudio);
        closeButton = getView().findViewById(R.id.btnClose);
        // Only TEXT and AUDIO get entries, so these are the only modes setInputType can look up.
        modeViews.put(InputMode.TEXT, new Pair<FeedbackIconBinder.SideAlignment, View>(FeedbackIconBinder.SideAlignment.LEFT, getView().findViewById(R.id.btnInputText)));
        modeViews.put(InputMode.AUDIO, new Pair<FeedbackIconBinder.SideAlignment, View>(FeedbackIconBinder.SideAlignment.RIGHT, getView().findViewById(R.id.btnInputAudio)));
        // Both sub-controls take this object as their listener, which is how recording events and
        // submitted text reach the methods below.
        voiceInput = new VoiceRecordControl(messenger, getView().findViewById(R.id.pnlRecord), this);
        textInput = new ChatInputController3(getView().findViewById(R.id.pnlText), this, messenger, keyboardHolder);
    }

    private void bindListeners() {
        textButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Applies the stored mode so the buttons and panels match inputType from the start.
        setInputType(inputType);
    }

    /**
     * Stops the media server and any active recording, then detaches the text input. It needs
     * getView to have run first, because voiceInput and textInput are created there.
     */
    public void stopInput() {
        voiceInput.stopRecording();
        textInput.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by id. Tapping the mode that is already active does nothing, so the
        // panels are not shown again.
        if (v.getId() == audioButton.getId()) {
            if (inputType != InputMode.AUDIO)
                setInputType(InputMode.AUDIO);
        } else if (v.getId() == textButton.getId()) {
            if (inputType != InputMode.TEXT)
                setInputType(InputMode.TEXT);
        } else if (v.getId() == closeButton.getId() && listener != null)
            listener.onClose();
    }

    /**
     * Precondition: inputType must have an entry in modeViews (TEXT or AUDIO). Otherwise v is null
     * and reading v.second throws.
     */
    public void setInputType(InputMode inputType) {
        this.inputType = inputType;

        // Every button is first bound as not selected, then only the chosen one is bound as
        // selected, so a single button appears active.
        resetModeViews();
        Pair<FeedbackIconBinder.SideAlignment, View> v = modeViews.get(inputType);
        FeedbackIconBinder.instance.bindFeedbackButton(inputType, v.second, true, v.first);

        // Hide runs before show, so only the panel for the new mode stays visible.
        switch (this.inputType) {
            case TEXT:
                voiceInput.hide();
                textInput.show();
                break;
            case AUDIO:
                textInput.hide();
                voiceInput.show();
                break;
            default:
                break;
        }
    }

    private void resetModeViews() {
        for (Map.Entry<InputMode, Pair<SideAlignment, View>> entry : modeViews.entrySet()) {
            Pair<SideAlignment, View> v = entry.getValue();
            FeedbackIconBinder.instance.bindFeedbackButton(entry.getKey(), v.second, false, v.first);
        }
    }

    // <====== region implementation of VoiceRecordControl.VoiceInputListener
    @Override
    public void onVoiceFeedback(FileMessage feedback) {
        // The clip is attached to the message before logging or notifying, so the listener
        // receives a message that already has its feedback set.
        message.setFeedback(feedback);
        // A user setting records whether feedback was ever given. The first time, an extra "once"
        // event is logged and the flag is set, so that event is never logged again.
        if (!AppConfig.instance.getUserSettings().isFeedbackOnce()) { // First time give feedback
            AppConfig.instance.getUserSettings().setFeedbackOnce(true);
            Map<String, String> data = new HashMap<String, String>();
            data.put("Action", "Give feedback once");
            data.put("Feedback Type", "Voice Feedback");
            AnalyticsTracker.logEventWithParams("Action Chat", data);
        }

        // A "Give feedback" event is logged for every voice feedback, including the first, so the
        // first one produces two events.
        Map<String, String> data = new HashMap<String, String>();
        data.put("Action", "Give feedback");
        data.put("Feedback Type", "Voice Feedback");
        AnalyticsTracker.logEventWithParams("Action Chat", data);

        if (listener != null)
            listener.onVoiceFeedback(feedback, message);
    }

    @Override
    public void onRecordStart() {
        // Both mode buttons are disabled while recording, so the user cannot switch away from the
        // voice panel during a recording.
        textButton.setEnabled(false);
        audioButton.setEnabled(false);
    }

    @Override
    public void onRecordFinish() {
        textButton.setEnabled(true);
        audioButton.setEnabled(true);
    }

    @Override
    public void onRecordProgress(int value) {
        // Progress goes to the room as a notice only when a message exists and its order is
        // positive; an order of 0 or less sends nothing.
        if (messenger != null && message != null && message.getOrder() > 0)
            messenger.sendNotice(value, message.getOrder());
    }
    // =====> endregion implementation of VoiceRecordControl.VoiceInputListener

    // <====== region implementation of ChatInputListener
    @Override
    public CharSequence getInputText() {
        // Gives the text input the message's display text when the message is a NamedItem, and
        // null otherwise.
        return message instanceof NamedItem
                ? ((NamedItem) message).getDisplayText()
                : null;
    }

    @Override
    public void onMessageSubmitted(LabelMessage message) {
        // Same first-time and per-feedback logging as the voice path, tagged as text feedback.
        if (!AppConfig.instance.getUserSettings().isFeedbackOnce()) {  // First time give feedback
            AppConfig.instance.getUserSettings().setFeedbackOnce(true);
            Map<String, String> data = new HashMap<String, String>();
            data.put("Action", "Give feedback once");
            data.put("Feedback Type", "Text Feedback");
            AnalyticsTracker.logEventWithParams("Action Chat", data);
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("Action", "Give feedback");
        data.put("Feedback Type", "Text Feedback");
        AnalyticsTracker.logEventWithParams("Action Chat", data);

        // The parameter hides the field: this.message is the message being answered, and message
        // is the new text. Unlike the voice path, logging happens here before setFeedback.
        this.message.setFeedback(message);
        if (listener != null)
            listener.onTextFeedback(message, this.message);
    }
    // =====> endregion implementation of ChatInputListener

    public interface CommentListener {
        /**
         * Each callback receives both the feedback and the message it was given for.
         */
        void onTextFeedback(LabelMessage feedback, MessageController message);

        void onVoiceFeedback(FileMessage feedback, MessageController message);

        void onClose();
    }
}
