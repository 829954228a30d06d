/*
 * Builds a settings row with an EditText inflated from a caller-given layout into pnlValue, a
 * lazily created header and a lazily created summary taken from a view stub. When the input loses
 * focus and a validator is set, invalid text is replaced by the last accepted value kept in the
 * EditText's tag, and valid text becomes the new accepted value. Finishing with the keyboard's
 * Done action runs the same check before the listener receives the text and the keyboard closes.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class InputRow extends SettingsItemHolder implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
	public interface ValueValidator {
		boolean validate(String value);
	}
	
	public interface ValueListener {
		void onValueChanged(String value);
	}

    private HeaderTextHolder valueController;
    private StubTextHolder summary;
	private EditText input;
	private LinearLayout container;
	private ValueValidator validator;
	private InputMethodManager inputManager;
	private ValueListener listener;

    public StubTextHolder getSummary() {
        if (summary == null)
            summary = new StubTextHolder(itemView, R.id.viewStubSummary);
        return summary;
    }

    public HeaderTextHolder getValueController() {
        if (valueController == null)
            valueController = new HeaderTextHolder(itemView);

        return valueController;
    }

    public InputRow(View itemView, int layoutID) {
        this(itemView, layoutID, null);
    }

	public InputRow(View itemView, int layoutID, Integer maxLength) {
        super(itemView);
        initViews(layoutID, maxLength);
    }

	public void setValidator(ValueValidator validator) {
		this.validator = validator;
	}

    private void initViews(int layoutID, Integer maxLength) {
        container = (LinearLayout) itemView.findViewById(R.id.pnlValue);
		inputManager = (InputMethodManager) getItemView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		input = (EditText) LayoutInflater.from(container.getContext()).inflate(layoutID, null);
		input.setOnEditorActionListener(this);
		input.setTag("");
		if (maxLength != null)
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

		input.setOnFocusChangeListener(this);
		container.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setValue(String value) {
        getValueController().setText(value);
    }

	/**
	 * Only the visible text changes and the tag still holds the last value that passed validation,
	 * so text set here and then rejected on focus loss falls back to that older value.
	 */
	public void setInputText(String value) {
		input.setText(value);
	}
	
	/**
	 * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and named colors, and throws
	 * IllegalArgumentException for anything it cannot parse. textSize goes to setTextSize, which
	 * reads it as scaled pixels.
	 */
	public void setTextStyle(String text, String color, float textSize) {
		input.setText(text);
		input.setTextColor(Color.parseColor(color));
		input.setTextSize(textSize);
	}

	public String getText() {
		return input.getText().toString();
	}

    public void setHint(String value) {
        input.setHint(value);
    }

	/**
	 * true makes the field enabled, clickable and focusable, and false turns all three off.
	 */
	public void setEditable(boolean editable) {
		input.setEnabled(editable);
		input.setClickable(editable);
		input.setFocusable(editable);
	}

    public void setSummary(String text) {
        getSummary().setText(text);
    }

	/**
	 * Replaces all filters, including a length filter set from maxLength in the constructor.
	 */
	public void setFilters(InputFilter[] filters) {
		input.setFilters(filters);
	}

	public void setError(String error) {
		input.setError(error);
	}

	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// An Enter key event only notifies the listener. On Done, or an action with no key event,
		// the text is first validated as if focus were lost, so the listener receives text that
		// has already been checked or restored; then the keyboard is hidden.
		boolean handled = false;
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (listener != null)
				listener.onValueChanged(textView.getText().toString());
			handled = true;
		} else if (actionId == EditorInfo.IME_ACTION_DONE || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			onFocusChange(textView, false);
			if (listener != null)
				listener.onValueChanged(textView.getText().toString());

			inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
			handled = true;
		}

		return handled;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Example: the tag holds "abc", the user types "ab!" and the validator rejects it, so the
		// text goes back to "abc". If the validator accepts it, the tag becomes "ab!".
		if (!hasFocus && validator != null) {
			if (!validator.validate(getText())) {
				setInputText((String)input.getTag());
			} else
				input.setTag(getText());
		}
	}
}
