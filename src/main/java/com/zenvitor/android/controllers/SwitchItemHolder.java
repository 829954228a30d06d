/*
 * Settings row with a toggle inflated into the right side of pnlValue, plus a label and an
 * optional summary whose holders are created on first use. The checked state lives only in the
 * ToggleButton. setEnabled greys out the row, the toggle and the label together.
 */
package com.zenvitor.android.controllers;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.travel.android.R;

public class SwitchItemHolder extends SettingsItemHolder {

    private ToggleButton switchButton;
    private LinearLayout valueContainer;
    private HeaderTextHolder valueLabel;
    private StubTextHolder summaryControl;


    public StubTextHolder getSummaryControl() {
        if(summaryControl == null) {
            summaryControl = new StubTextHolder(itemView, R.id.viewStubSummary);
        }
        return summaryControl;
    }

    public HeaderTextHolder getLabelControl() {
        if(valueLabel == null) {
            valueLabel = new HeaderTextHolder(itemView);
        }
        return valueLabel;
    }

    public SwitchItemHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        valueContainer = (LinearLayout) itemView.findViewById(R.id.pnlValue);
        // Right gravity pushes the toggle to the end of the panel.
        valueContainer.setGravity(Gravity.RIGHT);
        // Inflated without a parent, so the toggle gets the container's default layout params when
        // it is added.
        switchButton = (ToggleButton)LayoutInflater.from(valueContainer.getContext()).inflate(R.layout.control_settings_switch, null);
        valueContainer.addView(switchButton);
        // Makes sure the panel holding the toggle is shown.
        valueContainer.setVisibility(View.VISIBLE);
    }

    public void setSwitchVisible(boolean visible) {
        switchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setValueText(String text) {
        getLabelControl().setText(text);
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setSummaryText(String text) {
        getSummaryControl().setText(text);
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        ViewHelper.setEnabled(getSwitch(), value);
        // Creates the label holder if it does not exist yet.
        ViewHelper.setEnabled(getLabelControl().getTextView(), value);
    }

    public ToggleButton getSwitch() {
        return switchButton;
    }
}
