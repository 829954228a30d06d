/*
 * Keeps a clear button visible only while an EditText holds text, and empties and refocuses the
 * field when that button is clicked.
 */
package com.zenvitor.android.help_classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class ClearButtonWatcher implements TextWatcher, View.OnClickListener {
	
	private EditText input;
	private View clearButton;
	
	public ClearButtonWatcher(EditText input, View btnClear)
	{
		this.input = input;
		this.clearButton = btnClear;
		bindListeners();
	}

	
	private void bindListeners()
	{
		input.addTextChangedListener(this);
		clearButton.setOnClickListener(this);

		// Sets the starting visibility from any text already in the field, since no change event
		// has fired yet.
		updateClearButton();
	}
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		updateClearButton();
	}


	private void updateClearButton()
	{
		if (input.getText().length() > 0)
			clearButton.setVisibility(View.VISIBLE);
		else
			clearButton.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == clearButton.getId())
		{
			// Clearing the text fires afterTextChanged, which hides the button again.
			input.setText("");
			input.requestFocus();
		}
	}
}
