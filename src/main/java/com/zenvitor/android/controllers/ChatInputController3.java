/*
 * Runs a chat input bar: it binds a text field with send, clear and translate buttons, caps the
 * text length, reports typing to the listener, and submits trimmed text as a LabelMessage after
 * replacing smile pattern matches with the ids from smileTextMapper. The translate button opens a
 * modal dialog around a lazily built TranslatePanel. That panel can send, replace or append text,
 * or hand over to a TranslateSpeakController dialog, which can hand back. Only one dialog shows at
 * a time: dialogShown and dialogContainer are shared by both dialogs and are cleared by each
 * dialog's dismiss listener.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.ChatMessage;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ChatInputController3 implements View.OnClickListener {

    /**
     * Callbacks to the chat screen; getInputText is read only once, in setupInput, to seed the
     * field with text carried over from elsewhere.
     */
    public interface ChatInputListener {
        void onRecordProgress(int status);
        void onVoiceFeedback(FileMessage chatMessage);
        void onMessageSubmitted(LabelMessage chatMessage);
        CharSequence getInputText();
    }

    /**
     * Set by either show method and cleared only in its dismiss listener; while true, onClick and
     * both show methods return at once.
     */
    private boolean dialogShown;
    private final View rootView;
    private ChatInputListener listener;
    private DialogView dialogView;
    private DialogContainer dialogContainer;
    private EditText textField;
    private ImageView sendButton;
    private ImageView clearButton;
    private ImageView translateButton;
    /**
     * Time of the last onRecordProgress(1) call, used to send it at most once per second; sendText
     * resets it to 0 so the next keystroke reports straight away.
     */
    private long lastTypingTime;

    private final IKeyboardHolder keyboardHolder;
    private final ChatRoom chatSession;

    private TranslatePanel translatePanel;
    private TranslateSpeakController chatHistoryPanel;

    /**
     * Turns each smile pattern match into the id SmileyRegistry gives for it; applied to outgoing
     * text and to text handed to the translate panel.
     */
    private final ITextMapper smileTextMapper = new ITextMapper() {
        @Override
        public String map(String key) {
            return SmileyRegistry.INSTANCE.getSmileyId(key);
        }
    };

    /**
     * Builds the panel on first call and reuses it, so its state lasts across dialogs until
     * restoreState, setInputAndTranslate or reset changes it.
     */
    public TranslateSpeakController getChatHistoryPanel() {
        if (chatHistoryPanel == null) {
            chatHistoryPanel = new TranslateSpeakController(rootView.getContext(),
                    chatSession,
                    new TranslateSpeakController.TranslateListener() {
                        @Override
                        public void onSendMessage(ChatMessage chatMessage) {
                            if(dialogContainer != null)
                                dialogContainer.dismiss(); /*dismiss dialog*/

                            // Only messages carrying media are forwarded, as voice feedback; the
                            // field is cleared first, and a message without media is dropped after
                            // the dialog closes.
                            if(listener != null && chatMessage.getMedia() != null){
                                textField.setText("");
                                listener.onVoiceFeedback(chatMessage.getMedia());
                            }
                        }

                        @Override
                        public void onTimerTick(int status) {
                            if(listener != null)
                                listener.onRecordProgress(status);
                        }

                        @Override
                        public void onChangeInput(final ChatItem chatItem) {
                            if(dialogContainer != null)
                                dialogContainer.dismiss();/*dismiss dialog*/

                            // The next dialog is posted rather than shown at once so that the
                            // dismissal, whose listener sets dialogShown back to false, finishes
                            // first; shown directly, showTranslateDialog would still see
                            // dialogShown true and return.
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showTranslateDialog(chatItem);
                                    } catch (Exception e) {
                                        AppLogger.logUntaggedError(e);
                                    }
                                }
                            }, 1);//for dismiss previous dialog
                        }

                        @Override
                        public void onClose() {
                            if(dialogContainer != null)
                                dialogContainer.dismiss();/*dismiss dialog*/
                        }
                    }, keyboardHolder);
            // The panel's view is requested right after construction, before any dialog hosts it.
            chatHistoryPanel.getView();
        }

        return chatHistoryPanel;
    }

    public TranslatePanel getTranslatePanel() {
        if (translatePanel == null) {
            translatePanel = new TranslatePanel(rootView.getContext(), chatSession.getProfile2(), chatSession.getTag(), keyboardHolder);
            translatePanel.setCallback(new TranslatePanel.TranslateListener() {
                @Override
                public void onSend(String sourceLang, String sourceText, String destLang, String destText, String captureDomainId, String transcription, String languageVoice) {
                    if(dialogContainer != null)
                        dialogContainer.dismiss(); /*dismiss dialog*/

                    // The dialog is closed even when nothing is sent; empty source text or no
                    // listener leaves the field unchanged.
                    if(listener == null || StringHelper.isEmpty((CharSequence) sourceText))
                        return;

                    textField.setText("");
                    // The translated-to text and languages are ignored; only the source text, with
                    // its smiles mapped to ids, is submitted under the session tag.
                    String sourceTextSmiled = TextFormatter.replace(SmileSpanCreator.getSmilePattern(), sourceText, smileTextMapper);
                    listener.onMessageSubmitted(new LabelMessage(chatSession.getTag(), sourceTextSmiled));
                }

                @Override
                public void onSaveRequest(final ChatItem chatItem) {
                    if(dialogContainer != null)
                        dialogContainer.dismiss(); /*dismiss dialog*/

                    // Same deferral as in the speak panel, so the speak dialog opens only after
                    // this one is dismissed; errors from showing it are dropped.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showChatHistoryDialog(chatItem);
                            } catch (Exception e) {
                            }
                        }
                    }, 1);//for dismiss previous dialog
                }

                @Override
                public void onClose() {
                    if(dialogContainer != null)
                        dialogContainer.dismiss(); /*dismiss dialog*/
                }

                @Override
                public void onTypingChanged(int status) {
                    if(listener != null)
                        listener.onRecordProgress(status);
                }

                @Override
                public void onReplace(String sourceLang, String sourceText, String destLang, String destText, String captureDomainId, String transcription, String languageVoice) {
                    if(dialogContainer != null)
                        dialogContainer.dismiss();//close dialog

                    // Replaces the whole field with the source text, turning smile tags back into
                    // image spans, then puts the cursor at the end.
                    SpannableStringBuilder spanString = new SpannableStringBuilder(sourceText);
                    TextFormatter.applySpans(spanString, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                    textField.setText(spanString);
                    textField.setSelection(textField.getText().toString().length());
                }

                @Override
                public void onInsert(String sourceLang, String sourceText, String destLang, String destText) {
                    if(dialogContainer != null)
                        dialogContainer.dismiss();//close dialog

                    // Appends to the field's plain text, so earlier spans are lost and rebuilt
                    // from the tags in the joined string; for example "Hi " plus "there" gives "Hi
                    // there" with the cursor at 8.
                    SpannableStringBuilder spanString = new SpannableStringBuilder(String.format("%s%s", textField.getText().toString(), sourceText));
                    TextFormatter.applySpans(spanString, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                    textField.setText(spanString);
                    textField.setSelection(textField.getText().toString().length());
                }
            });
            translatePanel.getView();
        }

        return translatePanel;
    }

    /**
     * Fields are set before bindViews and setupInput because setupInput reads listener and
     * registers this as a click target.
     */
    public ChatInputController3(View rootView, ChatInputListener listener, ChatRoom chatRoom, IKeyboardHolder keyboardHolder) {
        this.rootView = rootView;
        this.listener = listener;
        this.keyboardHolder = keyboardHolder;
        this.chatSession = chatRoom;
        bindViews();
        setupInput();
    }

    public void show(){
        rootView.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * The keyboard is hidden while the field is still visible, so focus can move to the translate
     * button before the bar turns invisible.
     */
    public void hide(){
        hideKeyboard();
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * The send button gets no listener here; updateButtonStates attaches or removes it according
     * to the text.
     */
    private void bindViews() {
        textField = (EditText) rootView.findViewById(R.id.editText);
        sendButton = (ImageView) rootView.findViewById(R.id.btnSend);
        clearButton = (ImageView) rootView.findViewById(R.id.btnClear);
        translateButton = (ImageView) rootView.findViewById(R.id.btnTranslate);
        clearButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
    }

    private void setupInput() {
        Resources r = textField.getResources();
        final int maxLength = r.getInteger(R.integer.max_length_chat_text);
        textField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength){

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the edit fits and a cut or empty sequence when it
                // does not, so any non-null result means the limit was hit; with a limit of 5 and
                // "abcd" in the field, typing "xy" keeps "x" and shows the error.
                CharSequence charSequence = super.filter(source, start, end, dest, dstart, dend);
                if(charSequence != null) {
                    textField.setError(String.format(ProgramHelper.getString(R.string.text_limit_error), maxLength));
                }

                return charSequence;
            }

        }});
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                long timeNow = System.currentTimeMillis();
                // Sends status 1 only for non-empty text and at most once per 1000 ms: with the
                // last report at 4500, a change at 5000 is skipped and one at 5600 is sent.
                if (listener != null && timeNow - lastTypingTime > 1000 && !TextUtils.isEmpty(s)) {
                    listener.onRecordProgress(1);
                    lastTypingTime = timeNow;
                }
                updateButtonStates();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        if (listener != null) {
            CharSequence text = listener.getInputText();
            if (!TextUtils.isEmpty(text)) {


                // A missing selection is reported as -1, so both ends are clamped to 0; min and
                // max order them because the selection start can lie after its end.
                int start = Math.max(textField.getSelectionStart(), 0);
                int end = Math.max(textField.getSelectionEnd(), 0);
                int from = Math.min(start, end);
                int to = Math.max(start, end);

                final Editable edit = textField.getText();
                edit.replace(from, to, text, 0, text.length());

                // The edited buffer is set back as spannable and the cursor placed after the
                // inserted text; seeding "hello" into an empty field gives selection 5.
                textField.setText(edit, TextView.BufferType.SPANNABLE);
                textField.setSelection(from + text.length());

            }
        }

        updateButtonStates();
    }

    /**
     * Whitespace-only text counts as empty: send shows the light icon, and the send and clear
     * buttons lose their listeners, so taps on them do nothing; the translate button stays active.
     */
    private void updateButtonStates() {
        if (TextUtils.isEmpty(textField.getText().toString().trim())) {
            sendButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_send_light_gray));
            sendButton.setOnClickListener(null);
            clearButton.setOnClickListener(null);
        } else {
            sendButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_send_gray));
            sendButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
        }
    }

    public void onDetach() {
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored while a dialog from this controller is open.
        if(dialogShown)
            return;

        if(v.getId() == sendButton.getId())
            sendText();
        else if(v.getId() == translateButton.getId()) {
            try {
                showTranslateDialog(null);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        } else if(v.getId() == clearButton.getId()){
            textField.setText("");
        }
    }

    private void showKeyboard() {
        // The cursor is moved to the end before focusing so the keyboard opens after any text
        // already there.
        textField.setSelection(textField.getText().toString().length());
        textField.requestFocus();
        keyboardHolder.show3();

    }

    private void hideKeyboard(){
        keyboardHolder.hide();

        // Moving focus to the translate button takes it off the text field, so the field does not
        // keep the keyboard active.
        if (textField.isFocused())
                translateButton.requestFocus();
    }

    /**
     * Guards run in order: blocked program state, then an open dialog or no current activity; only
     * after they pass is dialogShown set and the keyboard hidden.
     */
    private void showChatHistoryDialog(final ChatItem chatItem) throws Exception {
        if(ProgramHelper.getProgramController().isBlocked(true))
            return;

        final Activity currentActivity = ProgramHelper.getProgramController().getCurrentActivity();
        if (dialogShown || currentActivity == null)
            return;
        dialogShown = true;//запрет показа двух дилогов друг на друга

        hideKeyboard();

        // The "once" event is logged just the first time, guarded by a stored user setting, while
        // the plain event below is logged on every opening.
        if(!AppConfig.instance.getUserSettings().isTranslateAudioOnce()){
            AppConfig.instance.getUserSettings().setTranslateAudioOnce(true);

            Map<String, String> params = new HashMap<>();
            params.put("Action", "Show translate text audio once");
            AnalyticsTracker.logEventWithParams("Action Chat", params);
        }

        Map<String, String> params = new HashMap<>();
        params.put("Action", "Show translate text audio");
        AnalyticsTracker.logEventWithParams("Action Chat", params);


        final TranslateSpeakController panel = getChatHistoryPanel();
        // With no chat item the panel starts from the field's current text in the session
        // language; otherwise it restores the given item's state.
        if(chatItem == null)
            panel.setInputAndTranslate(textField.getText().toString(), "", chatSession.getLanguageLabel());
        else
            panel.restoreState(chatItem);

        dialogView = new DialogView(rootView.getContext());
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContent(panel.getView());
        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);

        dialogContainer =  Dialogs.show(currentActivity, dialogView);
        // On dismiss the panel is reset and all dialog state cleared, so the next show call can
        // pass its dialogShown check.
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                panel.reset();
                dialogShown = false;
                dialogContainer = null;
                if(dialogView != null){
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * Same guard and dialog flow as showChatHistoryDialog, but the field text is passed with
     * smiles mapped to ids, and the panel is not reset on dismiss.
     */
    private void showTranslateDialog(final ChatItem chatItem) throws Exception {
        if(ProgramHelper.getProgramController().isBlocked(true))
            return;

        final Activity currentActivity = ProgramHelper.getProgramController().getCurrentActivity();
        if (dialogShown || currentActivity == null)
            return;
        dialogShown = true;//запрет показа двух дилогов друг на друга

        hideKeyboard();

        if(!AppConfig.instance.getUserSettings().isTranslateOnce()){
            AppConfig.instance.getUserSettings().setTranslateOnce(true);
            Map<String, String> params = new HashMap<>();
            params.put("Action", "Show translate text once");
            AnalyticsTracker.logEventWithParams("Action Chat", params);
        }

        Map<String, String> params = new HashMap<>();
        params.put("Action", "Show translate text");
        AnalyticsTracker.logEventWithParams("Action Chat", params);

        final TranslatePanel panel = getTranslatePanel();
        if(chatItem == null) {
            String sourceTextSmiled = TextFormatter.replace(SmileSpanCreator.getSmilePattern(), textField.getText().toString(), smileTextMapper);
            panel.showInput(sourceTextSmiled, "", chatSession.getLanguageLabel());
        }else
            panel.showTranslation(chatItem);

        dialogView = new DialogView(rootView.getContext());
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContent(panel.getView());
        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);

        dialogContainer =  Dialogs.show(currentActivity, dialogView);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShown = false;
                dialogContainer = null;
                if(dialogView != null){
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * Status 0 is reported and the throttle reset even when the trimmed input is empty and nothing
     * is submitted.
     */
    private void sendText() {
        if (listener == null)
            return;

        lastTypingTime = 0;
        listener.onRecordProgress(0);
        String input = textField.getText().toString().trim();

        if(StringHelper.isEmpty((CharSequence) input))
            return;

        String sourceTextSmiled = TextFormatter.replace(SmileSpanCreator.getSmilePattern(), input, smileTextMapper);
        listener.onMessageSubmitted(new LabelMessage(chatSession.getTag(), sourceTextSmiled));
    }
}
