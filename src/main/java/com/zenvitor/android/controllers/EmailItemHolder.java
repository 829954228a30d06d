/*
 * Builds an email input row by inflating an edit field with an error line into the row's pnlValue
 * panel and wiring its focus changes to an EmailListener. Gaining focus resets the row to its
 * normal colours and hides the error. Losing focus asks the listener to validate, and a non-empty
 * message turns the text and label white and shows the message. The label and the error line both
 * send focus back to the field, and setColumnWeight splits the space between the header and value
 * panels.
 */
package com.zenvitor.android.controllers;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.help_classes.ProgramHelper;

public class EmailItemHolder extends SettingsItemHolder {
    private LinearLayout header;
    private LinearLayout valueRoot;
    private HeaderTextHolder labelControl;
    private TextView errorText;
    /**
     * Optional; with none set, focus changes never validate or report.
     */
    private EmailListener emailListener;
    private EditText emailField;

    public void setEmailListener(EmailListener emailListener) {
        this.emailListener = emailListener;
    }

    public HeaderTextHolder getLabelControl() {
        if(labelControl == null) {
            labelControl = new HeaderTextHolder(itemView);
        }
        return labelControl;
    }

    public EmailItemHolder(View itemView, Integer maxLength) {
        super(itemView);
        initViews(maxLength);
    }

    @Override
    public void setBackgroundColor(int color) {
        // pnlContent comes from the common R class, unlike the other ids here; a row without it
        // keeps its background.
        View v = getItemView().findViewById(R.id.pnlContent);
        if(v != null) {
            v.setBackgroundColor(color);
        }
    }

    private void initViews(Integer maxLength){
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(com.zenvitor.travel.android.R.id.pnlValue);
        // Inflated without a parent, so the layout root's own params are dropped; the explicit
        // params passed to addView supply width and height instead.
        View vEmail = LayoutInflater.from(vContainer.getContext()).inflate(com.zenvitor.travel.android.R.layout.control_settings_inputemail, null);
        emailField = (EditText)vEmail.findViewById(com.zenvitor.travel.android.R.id.editText);
        errorText = (TextView)vEmail.findViewById(com.zenvitor.travel.android.R.id.txtError);
        valueRoot = (LinearLayout)itemView.findViewById(com.zenvitor.travel.android.R.id.pnlValueRoot);
        header = (LinearLayout)itemView.findViewById(com.zenvitor.travel.android.R.id.pnlHeader);

        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailField.requestFocus();
            }
        });

        getLabelControl().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailField.requestFocus();
            }
        });

        // Null means no limit; setFilters replaces any filters the field already had.
        if(maxLength != null){
            emailField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
        }
        vContainer.addView(vEmail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(emailListener != null) {
                        // Reports no error on entry, so the caller can clear any earlier error
                        // state.
                        emailListener.onFocusChanged(false);
                    }
                    emailField.setHintTextColor(ProgramHelper.getColor(com.zenvitor.travel.android.R.color.lrp_gray2));
                    emailField.setTextColor(ProgramHelper.getColor(com.zenvitor.travel.android.R.color.lrp_gray2));
                    getLabelControl().setTextColor(ProgramHelper.getColor(com.zenvitor.travel.android.R.color.lrp_black1));
                    errorText.setVisibility(View.GONE);
                } else {
                    if(emailListener != null) {
                        // A null or empty result counts as valid, and then nothing changes, so the
                        // grey colours set on focus stay.
                        String error = emailListener.validateEmail(emailField.getText().toString());
                        if (!TextUtils.isEmpty(error)) {
                            emailListener.onFocusChanged(true);
                            emailField.setHintTextColor(ProgramHelper.getColor(com.zenvitor.travel.android.R.color.lrp_white));
                            emailField.setTextColor(ProgramHelper.getColor(com.zenvitor.travel.android.R.color.lrp_white));
                            getLabelControl().setTextColor(ProgramHelper.getColor(com.zenvitor.travel.android.R.color.lrp_white));
                            errorText.setText(error);
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    public void setValueText(String text){
        getLabelControl().setText(text);
    }

    public String getEmail(){
        return emailField.getText().toString();
    }

    public void setColumnWeight(float weight){
        if(weight > 1){
            // Only values above 1 are rejected; the casts below need both panels to sit in a
            // LinearLayout.
            throw new IllegalArgumentException("Min value = 0 Max value = 1");
        }

        LinearLayout.LayoutParams hlp = (LinearLayout.LayoutParams) header.getLayoutParams();
        LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) valueRoot.getLayoutParams();
        // New params copy gravity and margins from the old ones, which would otherwise be lost.
        // The header gets weight itself and the value 1 - weight, so 0.3 gives 0.3 and 0.7.
        LinearLayout.LayoutParams hlp_new = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        hlp_new.gravity = hlp.gravity;
        hlp_new.setMargins(hlp.leftMargin, hlp.topMargin, hlp.rightMargin, hlp.bottomMargin);
        header.setLayoutParams(hlp_new);

        LinearLayout.LayoutParams vlp_new = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f - weight);
        vlp_new.gravity = vlp.gravity;
        vlp_new.setMargins(vlp.leftMargin, vlp.topMargin, vlp.rightMargin, vlp.bottomMargin);
        valueRoot.setLayoutParams(vlp_new);
    }

    /**
     * validateEmail returns an error message, or null or empty when the address is acceptable.
     */
    public interface EmailListener {
        void onFocusChanged(boolean hasError);
        String validateEmail(String email);
    }
}
