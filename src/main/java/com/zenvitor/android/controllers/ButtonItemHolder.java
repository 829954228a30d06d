/*
 * Wraps one settings row whose action is a txtButton text view, with an optional header icon
 * (pnlImgHeader) whose holder is built on first use. Clicks, enabling and styling go to the
 * button, while visibility goes to the whole row through the base class.
 */
package com.zenvitor.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ButtonItemHolder extends SettingsItemHolder {
    private TextView buttonView;
    private ImageHeaderHolder iconHolder;

    public ButtonItemHolder(View v) {
        super(v);
        bindButton();
    }

    private void bindButton() {
        // Looked up once in the constructor, and every setter below uses it, so the row layout
        // must contain txtButton.
        buttonView = (TextView) itemView.findViewById(R.id.txtButton);
    }

    /**
     * Takes a resource id, not a color value, because it goes to setBackgroundResource.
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
     * Hides or shows the whole row, not just the button.
     */
    public void setButtonVisible(boolean value) {
        setVisible(value);
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        buttonView.setOnClickListener(clickListener);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        buttonView.setEnabled(value);
    }

    public void setButtonClickable(boolean clickable) {
        buttonView.setClickable(clickable);
    }

    public void setButtonGravity(int gravity) {
        buttonView.setGravity(gravity);
    }

    public void setButtonPadding(int padding) {
        buttonView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Same margin on every side of the button, in pixels.
     */
    public void setButtonMargin(int margin) {
        ViewGroup.LayoutParams lp = buttonView.getLayoutParams();
        // Other kinds of params carry no margins, so the call then does nothing.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(margin, margin, margin, margin);
            // Changing the params in place does not by itself trigger a new layout.
            buttonView.requestLayout();
        }
    }

    /**
     * The row's icon (pnlImgHeader); 0 clears it.
     */
    public void setIconResource(int resId) {
        getIconHolder().setImage(resId == 0 ? null : ProgramHelper.getDrawable(resId));
    }

    public void setIconVisible(boolean visible) {
        View icon = itemView.findViewById(R.id.pnlImgHeader);
        if (icon != null)
            icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private ImageHeaderHolder getIconHolder() {
        // Created on first use, so rows that never set an icon skip building the holder.
        if (iconHolder == null)
            iconHolder = new ImageHeaderHolder(itemView);
        return iconHolder;
    }
}
