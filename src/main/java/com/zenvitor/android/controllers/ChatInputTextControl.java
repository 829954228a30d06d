/*
 * Drives the text input bar of a chat screen: an edit field with send, translate and
 * sticker/smiley buttons, inflated lazily through getView. Typed text, chosen smileys and emoji,
 * selected stickers and text coming back from the translation panel are reported to the owner
 * through the Listener, with smiley text converted by textMapper on the way out. The cached
 * selection, the pending translated message and the last line count and height are shared state,
 * written by the text watcher and panel callbacks and read by the emoticon, send and height code.
 * The host calls onRefresh when the input is shown, which restores a per-chat draft and may open a
 * translation or insert a value, and onLeave when it goes away, which hides the keyboard and saves
 * the draft.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.InputMode;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ValueWrapper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.smiles.Smile;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.ControlInputText;
import com.zenvitor.chat.state.entries.StickerData;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

import vc908.stickerfactory.ui.OnStickerSelectedListener;
import vc908.stickerfactory.ui.view.BadgedStickersButton;

/**
 * Serves as the click listener for the send and translate buttons, receives emoji and emoticon
 * picks from the picker panel and sticker picks from the sticker library, and hands its edit text
 * and sticker button to the stickers keyboard through StickersHost.
 */
public class ChatInputTextControl extends ChatInputController implements View.OnClickListener, EmoticonPagerPanel.EmoticonSelectListener, StickersKeyboardHolder.StickersHost, OnStickerSelectedListener {

    /**
     * Callbacks for every outgoing event of the input bar; each call site in this class checks for
     * a null listener, so events are dropped while none is set.
     */
    public interface Listener {

        void onInputViewsReady(View rootView, View inputText, View transButton);

        /**
         * Called either directly from the translation panel's send action or later from
         * sendMessage when a replaced translation is still pending; PendingMessage reads the five
         * extras as transcription, source language, target language and two target language icons.
         */
        void onMessageReady(String originalText, String formattedText, String extra1, String extra2, String extra3,
                            String extra4, String extra5);

        /**
         * Used here only for stickers, with the sticker id as the text and no entries.
         */
        void onMessageSent(StickerData.Provider messageType, String messageText,
                           EntriesText entriesText);

        void onTextInserted(String text);

        /**
         * Called with 1 at most once per second while typing, with 0 when a message or sticker is
         * sent, with 3 on refresh, and with whatever count the translation panel forwards.
         */
        void onTypingCountChanged(int typeCount);

        /**
         * The value is the previous height minus the new height, so it is positive when the field
         * shrinks.
         */
        void onHeightChanged(int heightChanged);

        void onPayloadSelected(ChatItem chatItem);
    }


    /**
     * Holds a translation that replaced the input text, so that pressing send delivers it through
     * onMessageReady instead of the raw text; any later edit of the field discards it.
     */
    private class PendingMessage {
        private final String originalText;
        private final String formattedText;
        private final String extra1;
        private final String extra2;
        private final String extra3;
        private final String extra4;
        private final String extra5;

        public PendingMessage(String originalText, String formattedText,
                              String extra1, String extra2, String extra3, String extra4, String extra5) {
            this.originalText = originalText;
            this.formattedText = formattedText;
            this.extra1 = extra1;
            this.extra2 = extra2;
            this.extra3 = extra3;
            this.extra4 = extra4;
            this.extra5 = extra5;
        }

        public String getOriginalText() {
            return originalText;
        }

        public String getFormattedText() {
            return formattedText;
        }

        public String getTranscription() {
            return extra1;
        }

        public String getFromLang() {
            return extra2;
        }

        public String getTargetLang() {
            return extra3;
        }

        public String getTargetLangIcon() {
            return extra4;
        }

        public String getTargetLangIcon2x() {
            return extra5;
        }
    }

    /**
     * Supplies the mapping used by every TextFormatter.mapText call in this class, turning a piece
     * of text into the smiley id SmileyRegistry holds for it.
     */
    private final ITextMapper textMapper = new ITextMapper() {
        @Override
        public String map(String originalText) {
            return SmileyRegistry.INSTANCE.getSmileyId(originalText);
        }
    };

    private View controlView;
    private ControlInputText inputText;
    /**
     * Last known selection, refreshed on click, on gaining focus, on every text change and after
     * backspace, and reset to 0 after a send or a failed emoticon insert.
     */
    private int selectionStart;
    private int selectionEnd;
    private ImageView sendButton;
    private ImageView translateButton;
    private BadgedStickersButton smilesButton;
    private ChatRoom chatSession;
    private TranslatePanel emojiPanel;

    private DialogContainer dialogContainer;
    /**
     * True from the moment showTranslateDialog passes its guards until the dialog's dismiss
     * listener runs; while true, no second dialog opens.
     */
    private boolean dialogOpen;
    private Listener listener;
    /**
     * Time of the last typing notification in milliseconds; zeroed on each send so the next
     * keystroke notifies at once.
     */
    private long lastTypingTime;
    /**
     * Set only by the panel's onReplace callback and cleared by any later text change or send.
     */
    private PendingMessage pendingMessage;
    private DialogView dialogView;

    /**
     * Line count and height recorded at the end of the previous adjustInputHeight call; the
     * delayed height check compares the current height against lastHeight.
     */
    private int lastLineCount = 1;
    private int lastHeight;

    /**
     * The chat room can be replaced later through setSession; draft storage, the translation panel
     * and the sticker and emoji handlers all read it.
     */
    public ChatInputTextControl(Context context,
                                HudRootView rootView, IKeyboardHolder keyboardHolder,
                                ChatRoom chatSession) {
        super(context, rootView, keyboardHolder);
        this.chatSession = chatSession;
    }

    public void setSession(ChatRoom chatSession) {
        this.chatSession = chatSession;
    }

    @Override
    public View getView() {
        if (controlView == null) {
            // controlView is assigned before findViews runs, because findViews calls getView again
            // and would recurse without it. The view starts hidden.
            controlView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatinputtext, null);
            controlView.setVisibility(View.GONE);
            findViews();
            bindListeners();
        }
        return controlView;
    }

    private void findViews() {
        inputText = (ControlInputText) getView().findViewById(R.id.editText);
        smilesButton = (BadgedStickersButton) getView().findViewById(R.id.btnSmiles);
        sendButton = (ImageView) getView().findViewById(R.id.btnSend);
        translateButton = (ImageView) getView().findViewById(R.id.btnTranslate);
    }

    /**
     * Must run after findViews, since every listener is attached to a view found there. The send
     * button gets no click handler here; updateSendButton attaches one according to the current
     * text.
     */
    private void bindListeners() {
        translateButton.setOnClickListener(this);

        inputText.setKeyboardListener(new ControlInputText.KeyboardListener() {
            @Override
            public boolean onShortcut(ControlInputText.ShortcutKey shortcutKey) {
                // Only Alt+Enter is handled, and it sends the message; other shortcuts return
                // false and are not consumed by this listener.
                switch(shortcutKey) {
                    case ALT_ENTER: {
                        sendMessage();
                        return true;
                    }
                }
                return false;
            }
        });

        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is cached on click and focus because onEmoticonSelected uses these cached
                // values, not the live cursor.
                selectionStart = inputText.getSelectionStart();
                selectionEnd = inputText.getSelectionEnd();
                inputText.requestFocus();
                showKeyboard();
            }
        });

        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    return;

                selectionStart = inputText.getSelectionStart();
                selectionEnd = inputText.getSelectionEnd();
            }
        });

        // The limit comes from resources and is also inserted into the error toast text.
        final int maxLength = inputText.getResources().getInteger(R.integer.max_length_chat_text);
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the change fits and a shortened or empty sequence
                // when it would exceed maxLength, so a non-null result means input was cut, and
                // the toast appears on each such edit.
                CharSequence sequence = super.filter(source, start, end, dest, dstart, dend);
                if (sequence != null) {
                    Toast toast = Toast.makeText(ProgramHelper.getContext(),
                            String.format(ProgramHelper.getString(R.string.text_limit_error), maxLength), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return sequence;
            }
        }});

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing is reported at most once per second: with lastTypingTime at 0 the first
                // keystroke notifies, a keystroke 500 ms later is silent and one 1200 ms after the
                // first notifies again. A change that leaves the text empty never notifies.
                long currentTime = System.currentTimeMillis();
                if (listener != null) {
                    if (currentTime - lastTypingTime > 1000 && !android.text.TextUtils.isEmpty(s)) {
                        listener.onTypingCountChanged(1);
                        lastTypingTime = currentTime;
                    }
                }

                // Selection and send button state follow every change, including programmatic
                // setText calls from the panel callbacks and sendMessage.
                selectionStart = inputText.getSelectionStart();
                selectionEnd = inputText.getSelectionEnd();
                updateSendButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, programmatic setText included, discards the pending translation, so
                // text edited after a replace is sent as typed.
                adjustInputHeight();
                pendingMessage = null;
            }
        });
    }

    @Override
    public EditText getChatEdit() {
        return inputText;
    }

    @Override
    public BadgedStickersButton getStickersButton() {
        return smilesButton;
    }

    @Override
    public void onStickerSelected(String stickerId) {

        // Records sticker tab value 2 in the chat settings even without a listener; the sticker
        // goes out at once and the input text is left untouched.
        chatSession.getProfile2().getChatSettings().setStickerTab(2);
        if (listener != null) {
            lastTypingTime = 0;
            listener.onTypingCountChanged(0);

            listener.onMessageSent(StickerData.Provider.StickerPipe, stickerId, null);
        }
    }

    @Override
    public void onEmojiSelected(String emoji) {
        // Records sticker tab value 1; an emoji known to SmileyRegistry is inserted by its
        // registered name with an image span at the cached selection, an unknown one is appended
        // as plain text at the end.
        chatSession.getProfile2().getChatSettings().setStickerTab(1);
        Smile smile = SmileyRegistry.INSTANCE.findSmiley(emoji);
        if (smile != null) {
            onEmoticonSelected(smile.name);
        } else {
            inputText.append(emoji);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Creates the translation panel on first use and keeps it for the life of this control. Each
     * callback first closes any open dialog; the panel's getView is called once at creation, and
     * showTranslateDialog later places that view in a dialog.
     */
    public TranslatePanel getEmojiPanel() {
        if (emojiPanel == null) {
            emojiPanel = new TranslatePanel(context, chatSession.getProfile2(), chatSession.getTag(), getKeyboardHolder());
            emojiPanel.setCallback(new TranslatePanel.TranslateListener() {
                @Override
                public void onSend(String translatedText, String settledText,
                                   String extra1, String extra2, String extra3,
                                   String extra4, String extra5) {

                    if (dialogContainer != null)
                        dialogContainer.close();

                    // The settled text becomes the formatted text and the translated text the
                    // original text, both passed through textMapper; afterwards the input is
                    // cleared and the cached selection reset to 0.
                    String formattedText = TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), settledText, textMapper);
                    String originalText = TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), translatedText, textMapper);

                    if (listener != null)
                        listener.onMessageReady(originalText, formattedText, extra1, extra2, extra3, extra4, extra5);
                    inputText.setText("");

                    selectionStart = selectionEnd = 0;
                    adjustInputHeight();
                }

                @Override
                public void onSaveRequest(ChatItem chatItem) {
                    if (dialogContainer != null)
                        dialogContainer.close();

                    if (listener != null)
                        listener.onPayloadSelected(chatItem);
                }

                @Override
                public void onClose() {
                    if (dialogContainer != null)
                        dialogContainer.close();
                }

                @Override
                public void onTypingChanged(int typeCount) {
                    if (listener != null)
                        listener.onTypingCountChanged(typeCount);
                }

                @Override
                public void onReplace(String translatedText, String settledText,
                                      String extra1, String extra2, String extra3,
                                      String extra4, String extra5) {
                    if (dialogContainer != null)
                        dialogContainer.close();

                    // The settled text replaces the input with its smiley tags turned into image
                    // spans and the caret placed at its end, and the translation is kept so that a
                    // later send delivers it.
                    SpannableStringBuilder spannable = new SpannableStringBuilder(settledText);
                    TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());

                    inputText.setText(spannable);
                    inputText.setSelection(inputText.getText().toString().length());
                    adjustInputHeight();

                    // Must come after setText: the text watcher clears pendingMessage on every
                    // change, so an assignment made before setText would be wiped out.
                    pendingMessage = new PendingMessage(translatedText, settledText, extra1, extra2, extra3, extra4, extra5);
                }

                @Override
                public void onInsert(String extra1, String extra2, String extra3, String extra4) {
                    if (dialogContainer != null)
                        dialogContainer.close();

                    // Only extra2 of the four values is used; it is appended to the current text
                    // and spans are rebuilt over the whole result, so smileys already in the field
                    // keep their images.
                    SpannableStringBuilder spannable = new SpannableStringBuilder(
                            String.format("%s%s", inputText.getText().toString(), extra2));
                    TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN,
                            new SmileSpanCreator());

                    inputText.setText(spannable);
                    inputText.setSelection(inputText.getText().toString().length());
                    adjustInputHeight();
                }
            });
            emojiPanel.getView();
        }
        return emojiPanel;
    }

    /**
     * Picks one of three states: empty or whitespace-only text with the keyboard shown gives a
     * close icon that hides the keyboard, empty text with the keyboard hidden gives a light icon
     * with no click action, and any other text gives the send icon with clicks routed to onClick.
     * For example, two spaces with the keyboard open show the close icon.
     */
    private void updateSendButton() {
        if (android.text.TextUtils.isEmpty(inputText.getText().toString().trim())) {
            if (getKeyboardHolder().getKeyboardState() == ControlKeyboardDetector.EKeyboardState.SHOWN) {

                sendButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_close_gray));
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
            } else {
                sendButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_send_light_gray));
                sendButton.setOnClickListener(null);
            }
        } else {
            sendButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_send_gray));
            sendButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden only if it is currently shown, which also clears focus from the
        // field.
        if (getKeyboardHolder().getKeyboardState() == ControlKeyboardDetector.EKeyboardState.SHOWN) {
            hideKeyboard();
        }
    }

    /**
     * Lets the field wrap its content for up to three lines and fixes it at four line heights plus
     * padding from the fourth line on; with a 40 px line height and 10 px padding top and bottom,
     * the fixed height is 180 px. lastHeight is read at the end, before the new layout pass, so
     * the check posted one millisecond later sees the laid-out height and reports the difference.
     */
    private void adjustInputHeight() {
        final int lineCount = inputText.getLineCount();
        if (lineCount < 4) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputText.getLayoutParams();
            if (params.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                inputText.setLayoutParams(params);
                inputText.requestLayout();
            }

            // Below four lines a height report is posted only when the line count differs from the
            // previous call.
            if (lastLineCount != lineCount)
                inputText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyHeightChange();
                    }
                }, 1);
        } else {
            LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) inputText.getLayoutParams();
            // The fixed height is applied once, when leaving wrap mode; further lines keep the
            // same height and post no report.
            if (params.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
                int newHeight =  4 * inputText.getLineHeight() + inputText.getPaddingTop() + inputText.getPaddingBottom();
                if (params.height != newHeight) {
                    params.height = newHeight;
                    inputText.setLayoutParams(params);
                    inputText.requestLayout();

                    inputText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyHeightChange();
                        }
                    }, 1);
                }
            }
        }

        lastLineCount = lineCount;
        lastHeight = inputText.getHeight();
    }

    private void notifyHeightChange() {
        // For example, growing from 120 px to 160 px reports -40; an unchanged height makes no
        // call.
        final int diff = lastHeight - inputText.getHeight();

        if (diff != 0 && listener != null){
            listener.onHeightChanged(diff);
        }
    }

    @Override
    public InputMode getType() {
        return InputMode.TEXT;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by id; the send button reaches here only while updateSendButton
        // has made this class its listener.
        if (v.getId() == sendButton.getId()) {
            sendMessage();
        } else if (v.getId() == translateButton.getId()) {
            showTranslateDialog((ChatItem) null);
        }
    }

    /**
     * Returns without opening when checkOverlay(true) is true, when a dialog is already open or
     * there is no activity, and shows a connection error instead when the client throttle reports
     * state 2.
     */
    private void showTranslateDialog(ChatItem chatItem) {
        if (ProgramHelper.getProgramController().checkOverlay(true))
            return;

        Activity activity = ProgramHelper.getProgramController().getActivity();
        if (dialogOpen || activity == null)
            return;
        
        if (chatSession.getProfile2().getChatClient().getThrottle().getState() == 2) {
            showConnectionError();
            return;
        }

        dialogOpen = true;
        hideKeyboard();

        // The very first opening sets the user flag and logs a one-time event; every opening then
        // logs the regular event.
        if (!AppConfig.instance.getUserSettings().isTranslateOnce()) {
            AppConfig.instance.getUserSettings().setTranslateOnce(true);

            Map<String, String> attr = new HashMap<>();
            attr.put("Action", "Show translate text once");
            AnalyticsTracker.logEventWithParams("Action Chat", attr);
        }

        Map<String, String> attr = new HashMap<>();
        attr.put("Action", "Show translate text");
        AnalyticsTracker.logEventWithParams("Action Chat", attr);

        TranslatePanel translatePanel = getEmojiPanel();
        // Without a chat item the panel starts from the current input mapped through textMapper,
        // an empty second value and the chat's language label; with one it shows that item's
        // translation.
        if (chatItem == null)
            translatePanel.showInput(TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), inputText.getText().toString(), textMapper),
                    "", chatSession.getLanguageLabel());
        else
            translatePanel.showTranslation(chatItem);

        dialogView = new DialogView(getContext());
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContentView(translatePanel.getView());
        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);
        dialogContainer = Dialogs.show(activity, dialogView);

        // This listener is the only place that sets dialogOpen back to false, so each opened
        // dialog must be dismissed before another can open.
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogOpen = false;
                dialogContainer = null;
                if (dialogView != null) {
                    dialogView.close();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * A pending translation takes precedence over typed text and goes out through onMessageReady
     * with both texts mapped; otherwise the trimmed input is mapped and passed to onTextInserted,
     * and whitespace-only input sends nothing. Whenever a listener is set, the field, pending
     * message and cached selection are then cleared; without one, nothing changes at all.
     */
    private void sendMessage() {
        if (listener != null) {
            if (pendingMessage != null) {
                lastTypingTime = 0;
                listener.onTypingCountChanged(0);

                listener.onMessageReady(TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), pendingMessage.getOriginalText(), textMapper),
                        TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), pendingMessage.getFormattedText(), textMapper),
                        pendingMessage.getTranscription(),
                        pendingMessage.getFromLang(), pendingMessage.getTargetLang(),
                        pendingMessage.getTargetLangIcon(), pendingMessage.getTargetLangIcon2x());
            } else {
                String inputTextValue = inputText.getText().toString().trim();
                if (!StringHelper.isEmpty(inputTextValue)) {
                    String formattedText = TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), inputTextValue, textMapper);

                    lastTypingTime = 0;
                    listener.onTypingCountChanged(0);
                    listener.onTextInserted(formattedText);
                }
            }

            pendingMessage = null;
            inputText.setText("");
            selectionEnd = selectionStart = 0;
            adjustInputHeight();
        }
    }

    @Override
    public void onLeave() {
        hideKeyboard();
        saveDraft();
    }

    @Override
    public void onRefresh(boolean restoring, Object arg) {

        // The draft is restored before the height adjustment so the field sizes itself to the
        // restored text.
        restoreDraft();
        adjustInputHeight();

        if (listener != null) {
            listener.onTypingCountChanged(3);
            listener.onInputViewsReady(controlView, inputText, translateButton);
        }

        inputText.requestFocus();
        // A ChatItem argument opens its translation and a ValueWrapper is inserted into the input.
        // The keyboard is shown only when there is no argument and the refresh is not a restore.
        if (arg != null) {
            if (arg instanceof ChatItem) {
                showTranslateDialog((ChatItem) arg);
            } else if (arg instanceof ValueWrapper) {
                insertAttachment((ValueWrapper) arg);
            }
        } else {
            if (!restoring)
                showKeyboard();
        }
    }

    public void triggerSmilesClick() {
        smilesButton.performClick();
    }

    /**
     * A collapsed cursor at any position other than 0 receives the value in place; a selected
     * range or a cursor at 0 sends the value to the end. For example, with 'hello world' and the
     * cursor at 5 the value goes right after 'hello'.
     */
    public void insertAttachment(ValueWrapper wrapper) {
        int cursorStart = inputText.getSelectionStart();
        int cursorEnd = inputText.getSelectionEnd();
        if (cursorStart != 0 && cursorEnd != 0 && cursorStart == cursorEnd) {
            // insert at cursorStart position
            inputText.getEditableText().insert(cursorStart, wrapper.getValue());
        } else {
            // append at end
            inputText.append(wrapper.getValue());
        }
    }

    /**
     * Drafts are stored per chat under the session tag; nothing is saved without a session or with
     * an empty tag, and storage errors are only logged.
     */
    private void saveDraft() {
        if (chatSession != null) {
            String draftKey = chatSession.getTag();
            if (!StringHelper.isEmpty(draftKey)) {
                try {
                    chatSession.getProfile2().getSettings().putDraft(draftKey, inputText.getText().toString());
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * A failed read leaves the draft as an empty string, which clears the field; smiley tags in
     * the stored text become image spans and the caret goes to the end.
     */
    private void restoreDraft() {
        if (chatSession != null) {
            String draftKey = chatSession.getTag();
            if (!StringHelper.isEmpty(draftKey)) {
                String draft = "";
                try {
                    draft = chatSession.getProfile2().getSettings().getDraft(draftKey);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(draft);
                TextFormatter.applySpans(spanBuilder, SmileSpanCreator.SMILE_TAG_PATTERN,
                        new SmileSpanCreator());
                inputText.setText(spanBuilder);
                inputText.setSelection(inputText.getText().toString().length());
            }
        }
    }

    private void showKeyboard() {
        inputText.requestFocus();
        getKeyboardHolder().show();
    }

    /**
     * Clearing focus means the next focus gain runs the focus listener again and re-caches the
     * selection.
     */
    private void hideKeyboard() {
        getKeyboardHolder().hide();
        if (inputText.isFocused()) {
            inputText.clearFocus();
        }
    }

    @Override
    public void onPause() {
        // The send button is refreshed for the current keyboard state and focus is dropped;
        // onResume refreshes the button again.
        super.onPause();
        updateSendButton();
        if (inputText.isFocused()) {
            inputText.clearFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSendButton();
    }

    /**
     * Inserts or replaces at the cached selection rather than the live cursor. For example, with
     * text 'abc', a cached start of 5 and end of 2 are swapped to 2 and 5, the end past length 3
     * falls back to 2, and the smiley is inserted at offset 2.
     */
    @Override
    public void onEmoticonSelected(String smiley) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(inputText.getText());

            if (selectionStart > selectionEnd) {
                int tmp = selectionStart;
                selectionStart = selectionEnd;
                selectionEnd = tmp;
            }
            // The cached selection can be stale after the text changed elsewhere. A start past
            // the end is reset to 0, and an end past the end falls back to the start.
            if (builder.length() < selectionStart) {
                selectionStart = 0;
            }
            if (builder.length() < selectionEnd)
                selectionEnd = selectionStart;
            if (selectionStart == selectionEnd) {
                builder.insert(selectionStart, smiley);
            } else {
                builder.replace(selectionStart, selectionEnd, smiley);
            }

            // The image span is sized from the text_18 dimension and covers exactly the inserted
            // smiley text; when no span is created the name stays as plain text.
            ImageSpan span = SmileyRegistry.createImageSpan(smiley, ProgramHelper.getContext()
                    .getResources().getDimensionPixelSize(R.dimen.text_18));
            if (span != null) {
                builder.setSpan(span, selectionStart, selectionStart + smiley.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The caret and cached selection move to just past the inserted smiley: offset 2 plus
            // a 5-character name gives 7.
            int index = selectionStart + smiley.length();
            inputText.setText(builder, TextView.BufferType.SPANNABLE);
            selectionStart = index;
            selectionEnd = index;
            inputText.setSelection(selectionStart, selectionEnd);
            inputText.requestFocus();

            updateSendButton();
            adjustInputHeight();
        } catch (Exception ex) {
            // Any failure drops the cached selection back to offset 0 without reporting the error.
            selectionEnd = 0;
            selectionStart = 0;
        }
    }

    @Override
    public void onBackspace() {
        // Deletion goes through ControlInputText, and the selection is re-read afterwards so the
        // next emoticon lands at the new caret.
        inputText.sendBackspace();
        selectionStart = inputText.getSelectionStart();
        selectionEnd = inputText.getSelectionEnd();
    }

    @Override
    public void onDialogResult(boolean dialogResult) {
        // A positive result while a translation dialog is open closes it and shows the connection
        // error; other results are ignored.
        if (dialogResult && dialogContainer != null) {
            dialogContainer.close();
            showConnectionError();
        }
    }

    private void showConnectionError() {
        // Does nothing when no activity is available.
        Activity activity = ProgramHelper.getProgramController().getActivity();
        if(activity != null) {
            Dialogs.showAlert(activity, ProgramHelper.getString(R.string.information),
                    ProgramHelper.getString(R.string.report_cant_connect_to_server_try_again),
                    ProgramHelper.getString(R.string.ok), null, null, null, null, null);
        }
    }
}
