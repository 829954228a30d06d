/*
 * Builds a settings row whose value is an inline EditText inflated from a caller-given layout into
 * pnlValue, with an optional view placed in pnlPreValue before it. The EditText's tag holds the
 * last accepted text. setInputText writes both the text and the tag, and a focus-loss check with a
 * validator either restores that tag or stores the new text. Editor actions from the keyboard pass
 * the current text to the ValueListener, and the Done path also hides the soft keyboard.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class InlineEditController extends SettingsItemHolder implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
    public interface ValueValidator {
        boolean validate(String value);
    }

    public interface ValueListener {
        void onValueChanged(String value);
    }

    private HeaderTextHolder valueController;
    private EditText input;
    private LinearLayout valueContainer;
    private ValueValidator validator;
    private InputMethodManager inputManager;
    private ValueListener listener;
    private FrameLayout preValueContainer;

    public HeaderTextHolder getValueController() {
        if (valueController == null)
            valueController = new HeaderTextHolder(itemView);

        return valueController;
    }

    public InlineEditController(View itemView, int layoutID) {
        this(itemView, layoutID, null);
    }

    /**
     * A null maxLength leaves the inflated input's filters as they are. Otherwise they are
     * replaced by a single length filter, so any filter set in the layout XML is dropped.
     */
    public InlineEditController(View itemView, int layoutID, Integer maxLength) {
        super(itemView);
        initViews(layoutID, maxLength);
    }

    private void initViews(int layoutID, Integer maxLength) {
        preValueContainer = (FrameLayout) itemView.findViewById(R.id.pnlPreValue);
        valueContainer = (LinearLayout) itemView.findViewById(R.id.pnlValue);
        inputManager = (InputMethodManager) getItemView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout's root must be an EditText or this cast throws ClassCastException. Inflating
        // with a null parent ignores the XML root's layout params, so the params passed to addView
        // below apply instead.
        input = (EditText) LayoutInflater.from(valueContainer.getContext()).inflate(layoutID, null);
        input.setOnEditorActionListener(this);
        // Starts the accepted-value tag at an empty string, so a rejected first entry falls back
        // to "" rather than null.
        input.setTag("");
        if (maxLength != null)
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

        input.setOnFocusChangeListener(this);
        valueContainer.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setValue(String value) {
        getValueController().setText(value);
    }

    public void setInputText(String value) {
        input.setText(value);
        input.setTag(value);
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setHint(String value) {
        input.setHint(value);
    }

    public void setEditable(boolean editable) {
        input.setEnabled(!editable);
        input.setClickable(!editable);
        input.setFocusable(!editable);
    }

    /**
     * Forces the keyboard up and, when there is text, puts the caret after the last character:
     * after "abc" the caret sits at index 3.
     */
    public void focusInput(){
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

        if (input.getText().length() > 0)
            input.setSelection(input.getText().length());
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // An Enter key event only notifies the listener. Otherwise the second branch runs on a
        // Done action or when no key event came with the action; it notifies the listener and
        // hides the keyboard. Returning true tells the EditText that the action was consumed.
        boolean handled = false;
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (listener != null)
                listener.onValueChanged(textView.getText().toString());
            handled = true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onFocusChange(textView, true);
            if (listener != null)
                listener.onValueChanged(textView.getText().toString());

            inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && validator != null) {
            if (!validator.validate(getText())) {
                setInputText((String) input.getTag());
            } else
                input.setTag(getText());
        }
    }

    /**
     * Passing null clears and hides the slot, and any view passed in replaces whatever was there
     * before.
     */
    public void setPreValue(View v) {
        preValueContainer.removeAllViews();
        if (v != null) {
            preValueContainer.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            preValueContainer.setVisibility(View.VISIBLE);
        } else
            preValueContainer.setVisibility(View.GONE);
    }
}
