package com.zenvitor.android.controllers;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

/**
 * A settings row whose click target is the inner button, not the whole row.
 */
public class ButtonItemHolder extends SettingsItemHolder {
    private TextView buttonView;

    public ButtonItemHolder(View v) {
        super(v);
        bindButton();
    }

    private void bindButton() {
        buttonView = (TextView) itemView.findViewById(R.id.txtButton);
    }

    /**
     * Passed to setBackgroundResource, so the argument must be a drawable resource id.
     */
    public void setButtonBackground(int color) {
        buttonView.setBackgroundResource(color);
    }

    public void setButtonTextColor(int color) {
        buttonView.setTextColor(color);
    }

    public void setButtonText(String value) {
        buttonView.setText(value);
    }

    /**
     * Hides or shows the whole row, not only the button.
     */
    public void setButtonVisible(boolean value) {
        setVisible(value);
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        // Only the button gets the listener. The row itself is left unwired.
        buttonView.setOnClickListener(clickListener);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        buttonView.setEnabled(value);
    }
}
