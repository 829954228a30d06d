package com.zenvitor.android.ui.custom.travel_view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps the text of an EditText within maxLength characters, cutting what is typed past the limit,
 * and shows the count as "count/maxLength" in the counter view.
 */
public class MaxLengthTextWatcher implements TextWatcher {
	private final int maxLength;
	private final EditText editText;
	private final TextView counterView;

	public MaxLengthTextWatcher(int maxLength, EditText editText, TextView counterView) {
		this.maxLength = maxLength;
		this.editText = editText;
		this.counterView = counterView;
		updateCounter(editText != null ? editText.length() : 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			s.delete(maxLength, s.length());
			if (editText != null)
				editText.setSelection(s.length());
		}
		updateCounter(s.length());
	}

	private void updateCounter(int length) {
		if (counterView != null)
			counterView.setText(length + "/" + maxLength);
	}
}
