/*
 * Presents text in an editable field with Insert, Copy and Close buttons, and hands the selected
 * part to a CopyTextListener, or all of the text when nothing is selected. getView inflates the
 * layout once, and setText, focusInput and the button clicks all depend on that having happened.
 * Showing and hiding the keyboard go through the supplied IKeyboardHolder.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.travel.android.R;

public class CopyTextView implements View.OnClickListener {

    private CopyTextListener listener;
    private View root;
    private View insertButton;
    private View closeButton;
    private View copyButton;
    private Context context;
    private EditText textInput;
    private IKeyboardHolder keyboard;

    public CopyTextView(Context context, IKeyboardHolder keyboard) {
        this.context = context;
        this.keyboard = keyboard;
    }

    public void setListener(CopyTextListener listener) {
        this.listener = listener;
    }

    public View getView() {
        if (root == null) {
            root = LayoutInflater.from(context).inflate(R.layout.layout_copy_text, null);
            // root is assigned before findViews runs, so the getView calls inside findViews return
            // it instead of inflating again.
            findViews();
            bindClicks();
        }
        return root;
    }

    /**
     * Text matching SMILE_TAG_PATTERN is turned into spans by SmileSpanCreator before the text is
     * set as spannable. getView must have run first so that textInput exists.
     */
    public void setText(String text) {
        SpannableStringBuilder input = new SpannableStringBuilder(text);
        TextFormatter.applySpans(input, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
        textInput.setText(input, TextView.BufferType.SPANNABLE);
    }

    public void hideKeyboard() {
        keyboard.hide();
    }

    /**
     * Selects all of the text so that Copy or Insert with no further action takes everything, then
     * shows the keyboard.
     */
    public void focusInput() {
        textInput.requestFocus();
        textInput.selectAll();
        textInput.setSelected(true);
        keyboard.show();
    }

    private void findViews() {
        closeButton = getView().findViewById(R.id.btnClose);
        textInput = (EditText) getView().findViewById(R.id.txtInText);
        insertButton = getView().findViewById(R.id.btnInsert);
        copyButton = getView().findViewById(R.id.btnCopy);
    }

    private void bindClicks() {
        closeButton.setOnClickListener(this);
        insertButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by id, and Insert and Copy share the same empty check and
        // toast.
        if (insertButton.getId() == v.getId()) {
            String text = getSelectedText();
            // Empty text shows a toast even when no listener is set. Non-empty text with no
            // listener is dropped.
            if (TextUtils.isEmpty(text))
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.cant_copy_or_insert_empty_text), Toast.LENGTH_SHORT).show();
            else if (listener != null)
                listener.onInsert(text);
        } else if (copyButton.getId() == v.getId()) {
            String text = getSelectedText();
            if (TextUtils.isEmpty(text))
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.cant_copy_or_insert_empty_text), Toast.LENGTH_SHORT).show();
            else if (listener != null)
                listener.onCopy(text);
        } else if (closeButton.getId() == v.getId()) {
            if (listener != null)
                listener.onClose();
        }
    }

    private String getSelectedText() {
        String result = textInput.getText().toString();
        // The selection is used only when it is non-empty. For "hello world" with selection 6 to
        // 11 the result is "world", while a bare caret at 6 returns the whole "hello world".
        if (!TextUtils.isEmpty(result) && textInput.getSelectionStart() != textInput.getSelectionEnd())
            result = result.substring(textInput.getSelectionStart(), textInput.getSelectionEnd());
        return result;
    }

    public interface CopyTextListener {
        void onInsert(String text);

        void onCopy(String text);

        void onClose();
    }
}
