/*
 * A HUD panel for reviewing a recorded voice message: its play button toggles a `playing` flag and
 * reports play or stop to a `VoicePlayListener`, and its OK button sends optional text and comment
 * strings through `onSend`. Each of the two entry fields (text and comment) is hidden behind an
 * add button. A smiles dialog inserts a smiley into whichever field `inputTarget` names, using the
 * selection recorded earlier on focus, on a click in the field, or on a smiles-button press. While
 * `playing` is true, a pulse loop alternates fade-out and fade-in on the mic image. Views are
 * bound in `onFinishInflate`, so every other method assumes the inflated layout is already in
 * place.
 */
package com.zenvitor.android.ui.custom;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;

public class ControlHudVoicePlay extends RelativeLayout implements View.OnClickListener, ControlSmiles.OnSmileSelectListener {
    //Элементы UI
    private ImageView micProgressView;
    private RelativeLayout playButton;
    private ImageButton okButton;
    private ImageButton cancelButton;
    private TextView addTextButton;
    private View inputTextPanel;
    private EditText inputText;
    private View smilesButton;
    private View clearTextButton;
    private View addCommentButton;
    private View commentPanel;
    private EditText commentInput;
    private View commentSmilesButton;
    private View clearCommentButton;
    /**
     * Start of the last selection recorded in `inputText`. It is paired with `textSelectionEnd`
     * and is read only when a smiley is inserted into the text field.
     */
    private int textSelectionStart;

    private DialogContainer dialogContainer;
    private ScrollView scrollView;
    //Управление состоянием
    private IKeyboardHolder keyboardHolder;
    /**
     * Flipped by the play button and cleared by `stopPlaying` and `reset`. While it is true, the
     * pulse loop keeps scheduling its next fade step.
     */
    private boolean playing;
    /**
     * The fade step now running. Each step replaces it, and `cancelPulse` cancels it and sets it
     * to null.
     */
    private AnimatorSet pulseAnimator;
    /**
     * Read only by `getSimpleHeight` and `updateInputVisibility`. Setting it through
     * `setShowInputText` changes the panels only when `reset` next runs.
     */
    private boolean showInputText;
    //Остальное
    private SoftReference<ControlSmiles> smilesRef = new SoftReference<>(null);
    /**
     * Non-null only while a smiles dialog is open. Together with `dialogContainer`, it stops
     * `openSmilesDialog` from stacking a second dialog.
     */
    private DialogView smilesDialogView;
    /**
     * The field that receives the next selected smiley. The two smiles buttons set it just before
     * opening the dialog.
     */
    private InputTarget inputTarget;
    private int textSelectionEnd;
    private int commentSelectionStart;
    private int commentSelectionEnd;
    private VoicePlayListener listener;

    /**
     * Maps each piece matched by the smile pattern to its `SmileyRegistry` id when text is
     * prepared for sending.
     */
    private final ITextMapper textMapper = new ITextMapper() {
        @Override
        public String map(String s) {
            return SmileyRegistry.INSTANCE.getSmileyId(s);
        }
    };

    public ControlHudVoicePlay(Context context) {
        this(context, null);
    }

    public ControlHudVoicePlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlHudVoicePlay(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the grid on the application context, registers this HUD as its listener, and caches
     * it in a new soft reference.
     */
    public ControlSmiles getControlSmiles(){
        if (smilesRef.get()==null){
            ControlSmiles controlSmiles = new ControlSmiles(ProgramHelper.getAppContext());
            controlSmiles.setListener(this);
            smilesRef = new SoftReference<>(controlSmiles);
        }
        return smilesRef.get();
    }

    @Override
    public void onSmileSelected(String smile) {
        // The target and the recorded selection are chosen together, so the comment selection is
        // applied only to the comment field.
        boolean isComment = inputTarget == InputTarget.COMMENT;
        try{
            EditText input = isComment ? commentInput : inputText;
            int selectionStart = !isComment ? textSelectionStart : commentSelectionStart;
            int selectionEnd = !isComment ? textSelectionEnd : commentSelectionEnd;
            SpannableStringBuilder text = new SpannableStringBuilder(input.getText());
            // A collapsed selection inserts at the caret, and a range is replaced. For example,
            // "hi" with the caret at 2 plus ":)" gives "hi:)".
            if (selectionStart == selectionEnd)
                text.insert(selectionStart, smile);
            else
                text.replace(selectionStart, selectionEnd, smile);
            int textSize = ProgramHelper.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_18);
            // The image is sized from `text_18`. If the registry returns no span, the plain smiley
            // characters stay in the text.
            final ImageSpan smileSpan = SmileyRegistry.createImageSpan(smile, textSize);
            if (smileSpan != null) {
                text.setSpan(smileSpan, selectionStart, selectionStart + smile.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            input.setText(text, TextView.BufferType.SPANNABLE);
            // The caret moves to just after the inserted smiley: in the example, 2 + 2 = 4.
            int pos = selectionStart + smile.length();
            input.setSelection(pos, pos);
            input.requestFocus();
            if (keyboardHolder != null) {
                keyboardHolder.show3();
            }
        }catch (Exception e) {
            // An out-of-range recorded selection makes the insert or replace throw. The recorded
            // selection for that target is then reset to 0, so the next smiley goes at the start.
            if(isComment) {
                this.commentSelectionStart = 0;
                this.commentSelectionEnd = 0;
            }
            else {
                this.textSelectionStart = 0;
                this.textSelectionEnd = 0;
            }
        }
        // The dialog is dismissed whether or not the insert succeeded, and its dismiss listener
        // frees the dialog view.
        if (dialogContainer != null) {
            dialogContainer.dismiss();
        }
    }

    public void setKeyboardHolder(IKeyboardHolder KeyboardHolder) {
        this.keyboardHolder = KeyboardHolder;
    }

    /**
     * The bare panel height is taller when the add-text option is enabled.
     */
    public int getSimpleHeight(){
        return showInputText ?
                ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.input_audio_height_play_with_add_text) :
                ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.input_audio_height_play);
    }

    public int getHeightWithText()
    {
        return ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.input_audio_height_play_with_text_field);
    }

    public int getHeightWithComment()
    {
        return ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.input_audio_height_play_with_comment_field);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // `setListeners` uses the views found here, so this order must hold.
        findViews();
        setListeners();
    }

    private void findViews() {
        micProgressView = (ImageView)findViewById(R.id.imgMicProgress);
        playButton = (RelativeLayout)findViewById(R.id.btnPlay);
        okButton = (ImageButton)findViewById(R.id.btnOk);
        cancelButton = (ImageButton)findViewById(R.id.btnCancel);
        addTextButton = (TextView)findViewById(R.id.btnAddText);
        //comment
        addCommentButton = findViewById(R.id.btnAddComment);
        commentPanel = findViewById(R.id.pnlInputComment);
        commentSmilesButton = findViewById(R.id.btnSmilesComment);
        commentInput = (EditText)findViewById(R.id.etxtInputComment);
        //comment-end
        inputText = (EditText)findViewById(R.id.etxtInputText);
        inputTextPanel = findViewById(R.id.pnlInputText);
        smilesButton = findViewById(R.id.btnSmiles);
        scrollView = (ScrollView)findViewById(android.support.design.R.id.scrollView);
        clearTextButton = findViewById(R.id.btnClearText);
        clearCommentButton = findViewById(R.id.btnClearComment);
    }

    private void setListeners() {
        playButton.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);
        clearCommentButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addCommentButton.setOnClickListener(this);
        smilesButton.setOnClickListener(this);
        commentSmilesButton.setOnClickListener(this);

        inputText.setOnClickListener(this);
        commentInput.setOnClickListener(this);

        // On gaining focus, the field's current selection becomes the insert point for smileys,
        // and the keyboard is shown.
        inputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textSelectionStart = inputText.getSelectionStart();
                    textSelectionEnd = inputText.getSelectionEnd();
                    if (keyboardHolder != null)
                        keyboardHolder.show3();
                }
            }
        });
        commentInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    commentSelectionStart = commentInput.getSelectionStart();
                    commentSelectionEnd = commentInput.getSelectionEnd();
                    if (keyboardHolder!= null)
                        keyboardHolder.show3();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The flag flips before the callback: a press while playing reports `onStop`, otherwise
        // `onPlay`. The pulse itself is started only through `startPulse`.
        if (v.getId() == playButton.getId()) {
            if (playing) {
                playing = !playing;
                if (listener != null) {
                    listener.onStop();
                }
            } else {
                playing = !playing;
                if (listener != null) {
                    listener.onPlay();
                }
            }
        } else if(v.getId() == okButton.getId()) {
            if (listener != null) {
                // Each argument is null when its panel is hidden or its trimmed text is blank.
                // Both fields are cleared after the callback.
                listener.onSend(getSendText(), getSendComment());
            }
            inputText.setText("");
            commentInput.setText("");
        } else if(v.getId() == cancelButton.getId()){
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == addTextButton.getId()) {
            addTextButton.setVisibility(GONE);
            ViewGroup.LayoutParams lp = inputTextPanel.getLayoutParams();
            // The panel is stretched to the screen width minus `indent_30` before it becomes
            // visible.
            lp.width = My.Device.getScreenWidth() - ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_30);
            inputTextPanel.requestLayout();
            inputTextPanel.setVisibility(VISIBLE);
            inputText.setFocusable(true);
            inputText.setFocusableInTouchMode(true);
            inputText.requestFocus();
            if (listener != null) {
                listener.onTextInputOpened();
            }
            // The 100 ms delay lets the newly shown panel be laid out before the scroll view jumps
            // to its bottom.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(FOCUS_DOWN);
                }
            }, 100);
        } else if (v.getId() == smilesButton.getId()) {
            inputTarget = InputTarget.TEXT;
            textSelectionStart = inputText.getSelectionStart();
            textSelectionEnd = inputText.getSelectionEnd();
            openSmilesDialog();
        } else if (v.getId() == commentSmilesButton.getId()) {
            commentSelectionStart = commentInput.getSelectionStart();
            commentSelectionEnd = commentInput.getSelectionEnd();
            inputTarget = InputTarget.COMMENT;
            openSmilesDialog();
        } else if (v.getId() == addCommentButton.getId()) {
            addCommentButton.setVisibility(GONE);
            ViewGroup.LayoutParams lp = commentPanel.getLayoutParams();
            lp.width = My.Device.getScreenWidth() - ProgramHelper.getAppContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_30);
            commentPanel.requestLayout();
            commentPanel.setVisibility(VISIBLE);
            // The text field is kept unfocusable until the delayed runnable so it cannot take
            // focus first. The runnable then focuses the comment field and restores the text
            // field's focusability.
            inputText.setFocusable(false);
            if (listener != null) {
                listener.onCommentInputOpened();
            }
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(FOCUS_DOWN);
                    commentInput.requestFocus();
                    inputText.setFocusable(true);
                    inputText.setFocusableInTouchMode(true);
                }
            }, 100);
        } else if (v.getId() == inputText.getId()) {
            // Clicks in a field refresh its recorded selection, because focus-change events fire
            // only when focus arrives.
            textSelectionStart = inputText.getSelectionStart();
            textSelectionEnd = inputText.getSelectionEnd();
        } else if (v.getId() == commentInput.getId()) {
            commentSelectionStart = commentInput.getSelectionStart();
            commentSelectionEnd = commentInput.getSelectionEnd();
        } else if (v.getId() == clearTextButton.getId()) {
            inputText.setText("");
        } else if (v.getId() == clearCommentButton.getId()) {
            commentInput.setText("");
        }
    }

    private String getSendText(){
        // Returns null when the panel is hidden or the trimmed input is empty. Otherwise the text
        // is passed, with the smile pattern and `textMapper`, to `TextFormatter.mapText`.
        if(inputTextPanel.getVisibility() == VISIBLE){
            String comment = inputText.getText().toString().trim();
            if (!StringHelper.isEmpty((CharSequence) comment))
                return TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), comment, textMapper);
        }
        return null;
    }

    private String getSendComment(){
        if(commentPanel.getVisibility() == VISIBLE){
            String caption = commentInput.getText().toString().trim();
            if (!StringHelper.isEmpty((CharSequence) caption))
                return TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), caption, textMapper);
        }
        return null;
    }

    private void openSmilesDialog() {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        // Opens only when a current activity exists and no smiles dialog is open.
        if ((activity != null) && (dialogContainer == null)
                && (smilesDialogView == null)) {
            if(keyboardHolder != null){
                keyboardHolder.hide();
            }

            smilesDialogView = new DialogView(ProgramHelper.getAppContext());
            smilesDialogView.setContent(getControlSmiles());
            // The cancel button returns focus to the field named by `inputTarget` and shows the
            // keyboard again.
            smilesDialogView.addButton(1, ProgramHelper.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputTarget == InputTarget.TEXT) {
                        inputText.requestFocus();
                    } else {
                        commentInput.requestFocus();
                    }
                    if (keyboardHolder!=null) {
                        keyboardHolder.show3();
                    }
                }
            });
            dialogContainer = Dialogs.show(activity, smilesDialogView);
            // Clearing both references on dismiss is what allows `openSmilesDialog` to open a
            // dialog again.
            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogContainer = null;
                    if (smilesDialogView != null) {
                        smilesDialogView.release();
                        smilesDialogView = null;
                    }
                }
            });
        }
    }

    /**
     * The previous loop is cancelled first, so only one fade chain runs at a time. Nothing
     * animates unless `playing` is already true.
     */
    public void startPulse() {
        cancelPulse();
        animatePulse(true);
    }

    public void stopPlaying() {
        playing = false;
        cancelPulse();
    }

    private void animatePulse(final boolean animate) {
        // The chain ends at the first step that starts after `playing` turns false.
        if (playing) {
            if (animate) {
                pulseAnimator = AnimationHelper.fadeOut(micProgressView,
                        new AnimationHelper.IAnimationListener() {
                            @Override
                            public void onAnimationFinished() {
                                // Each finished step starts the opposite fade, so a fade-out is
                                // followed by a fade-in and so on.
                                animatePulse(!animate);
                                // Once playback has stopped, the alpha is set back to fully opaque
                                // after the last step, whichever fade it was.
                                if (!playing) {
                                    micProgressView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            micProgressView.setAlpha(1.f);
                                        }
                                    });
                                }
                            }
                        });
            } else {
                pulseAnimator = AnimationHelper.fadeIn(micProgressView,
                        new AnimationHelper.IAnimationListener() {
                            @Override
                            public void onAnimationFinished() {
                                animatePulse(!animate);
                                if (!playing) {
                                    micProgressView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            micProgressView.setAlpha(1.f);
                                        }
                                    });
                                }
                            }
                        });
            }
            // Each fade lasts 400 ms, so one full pulse (out then in) takes 800 ms.
            pulseAnimator.setDuration(400);
            pulseAnimator.start();
        }
    }

    private void cancelPulse() {
        if (pulseAnimator != null) {

            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // The mic image is made opaque even when no animator was running.
        micProgressView.setAlpha(1.f);
    }

    public void setListener(VoicePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the pulse and collapses both entry panels back to the state set by `showInputText`.
     */
    public void reset(){
        playing = false;
        cancelPulse();
        updateInputVisibility();
    }

    private void updateInputVisibility() {
        // With input enabled, only the two add buttons show. Otherwise the buttons and panels are
        // all hidden.
        if (showInputText) {
            addTextButton.setVisibility(VISIBLE);
            inputTextPanel.setVisibility(GONE);
            addCommentButton.setVisibility(VISIBLE);
            commentPanel.setVisibility(GONE);
        } else {
            addTextButton.setVisibility(GONE);
            inputTextPanel.setVisibility(GONE);
            commentPanel.setVisibility(GONE);
            addCommentButton.setVisibility(GONE);
        }
    }

    public void setShowInputText(boolean showInputText) {
        this.showInputText = showInputText;
    }

    /**
     * Identifies which of the two entry fields a selected smiley goes into.
     */
    private enum InputTarget {
        TEXT,
        COMMENT
    }

    public interface VoicePlayListener {
        void onPlay();
        /**
         * `text` and `caption` come from `getSendText` and `getSendComment`, and either may be
         * null.
         */
        void onSend(String text, String caption);
        void onStop();
        void onCancel();
        void onTextInputOpened();
        void onCommentInputOpened();
    }
}
