/*
 * Builds a nickname row by inflating an edit field, an error line and an edit/ok button into
 * pnlValue, with image, summary and label holders created lazily. The field stays disabled until
 * the button turns on editing, which enables it, focuses it with the cursor at the end and opens
 * the keyboard. Pressing again disables the field, hides the keyboard and passes the text to the
 * NicknameChangeListener. Separately, a NicknameValidator checks the text whenever the field loses
 * focus and, on an error, whitens the texts and shows the message.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class NicknameItemHolder extends SettingsItemHolder {
    private NicknameValidator validator;
    private ImageHeaderHolder imageControl;
    private StubTextHolder summaryControl;
    private HeaderTextHolder labelControl;
    private TextView errorText;
    private NicknameChangeListener changeListener;
    private EditText nicknameField;
    private LinearLayout header;
    private LinearLayout valueRoot;
    private TextView editButton;
    /**
     * Mirrors the mode last applied through setEditing; it starts false to match the
     * applyEditState call at the end of initViews.
     */
    private boolean editing;

    public ImageHeaderHolder getImageControl() {
        if(imageControl == null) {
            imageControl = new ImageHeaderHolder(itemView);
        }
        return imageControl;
    }

    public StubTextHolder getSummaryControl() {
        if(summaryControl == null) {
            summaryControl = new StubTextHolder(itemView, R.id.viewStubSummary);
        }
        return summaryControl;
    }

    public HeaderTextHolder getLabelControl() {
        if(labelControl == null) {
            labelControl = new HeaderTextHolder(itemView);
        }
        return labelControl;
    }

    public NicknameItemHolder(View itemView, Integer maxLength) {
        super(itemView);
        initViews(maxLength);
    }

    public NicknameItemHolder(View itemView) {
        this(itemView, null);
    }

    public void setValidator(NicknameValidator validator) {
        this.validator = validator;
    }

    public void setChangeListener(NicknameChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Same pnlContent lookup as the other rows, taken from the common R class; rows without
        // that panel keep their background.
        View v = getItemView().findViewById(com.zenvitor.android.common.R.id.pnlContent);
        if(v != null) {
            v.setBackgroundColor(color);
        }
    }

    private void initViews(Integer maxLength){
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(R.id.pnlValue);
        // Inflated without a parent; the params passed to addView below set its width and height.
        View vNick = LayoutInflater.from(vContainer.getContext()).inflate(R.layout.control_settings_inputnickname, null);
        editButton = (TextView) vNick.findViewById(R.id.btnEdit);
        nicknameField = (EditText)vNick.findViewById(R.id.editText);
        // Fixed hint shown until the field first gains focus, which clears it.
        nicknameField.setHint("set nickname");
        nicknameField.setHintTextColor(ProgramHelper.getColor(R.color.lrp_gray2));
        errorText = (TextView)vNick.findViewById(R.id.txtError);
        valueRoot = (LinearLayout)itemView.findViewById(R.id.pnlValueRoot);
        header = (LinearLayout)itemView.findViewById(R.id.pnlHeader);

        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameField.requestFocus();
            }
        });

        getLabelControl().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameField.requestFocus();
            }
        });

        if(maxLength != null){
            nicknameField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
        }
        vContainer.addView(vNick, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        nicknameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(validator != null) {
                        // Reports no error on entry, so any earlier error state can be cleared.
                        validator.onEditFocusChanged(false);
                    }
                    // The hint stays empty after this, because nothing here sets it again.
                    nicknameField.setHint("");
                    nicknameField.setTextColor(ProgramHelper.getColor(R.color.lrp_gray2));
                    getLabelControl().setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
                    errorText.setVisibility(View.GONE);
                } else {
                    if(validator != null) {
                        // Only a non-empty message changes the row; a valid name leaves the grey
                        // colours set on focus.
                        String error = validator.validateNickname(nicknameField.getText().toString());
                        if (!TextUtils.isEmpty(error)) {
                            validator.onEditFocusChanged(true);
                            nicknameField.setHintTextColor(ProgramHelper.getColor(R.color.lrp_white));
                            nicknameField.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
                            getLabelControl().setTextColor(ProgramHelper.getColor(R.color.lrp_white));
                            errorText.setText(error);
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode and moves focus and keyboard with it; the new value of editing
                // then decides whether this press ended an edit.
                setEditing(!editing, true);
                if(changeListener != null) {
                    // Only leaving edit mode reports, so an edit followed by ok sends the text
                    // exactly once.
                    if (!editing) {
                        changeListener.onNicknameChanged(nicknameField.getText().toString());
                    }
                }
            }
        });
        // Called directly because setEditing(false, ...) would return early while editing is
        // already false; passing no focus leaves the keyboard alone while the row is built.
        applyEditState(false, false);
    }

    public void setEditing(boolean value, boolean setFocus) {
        // Repeating the current mode does nothing, so focus and keyboard are not touched again.
        if(editing == value)
            return;

        editing = value;
        applyEditState(value, setFocus);
    }

    private void applyEditState(boolean value, boolean setFocus) {
        nicknameField.setEnabled(value);
        // The button reads ok while editing and edit otherwise.
        editButton.setText(ProgramHelper.getString(value ? R.string.ok : R.string.edit));

        if(setFocus) {
            InputMethodManager imm = (InputMethodManager) ProgramHelper.getProgramController().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(value) {
                nicknameField.requestFocus();
                // Puts the cursor after the last character so typing appends.
                nicknameField.setSelection(nicknameField.getText().toString().length());
                imm.showSoftInput(nicknameField, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Uses the field's window token, so the field must be attached to a window.
                imm.hideSoftInputFromWindow(nicknameField.getWindowToken(), 0);
            }
        }
    }

    public void setValueImage(Drawable value) {
        getImageControl().setImage(value);
    }

    public void setValueText(String text) {
        getLabelControl().setText(text);
    }

    public void setNicknameText(String text) {
        nicknameField.setText(text);
    }

    public void setSummaryText(String text) {
        getSummaryControl().setText(text);
    }

    /**
     * Both columns are full width, so the overflow is split by weight: the value takes weight and
     * the header 1 - weight. For example, 0.4 gives the header 0.6 and the value 0.4. A weight
     * above 1 throws.
     */
    public void setColumnWeight(float weight) {
        if(weight > 1) {
            throw new IllegalArgumentException("Min value = 0 Max value = 1");
        }

        LinearLayout.LayoutParams hlp = (LinearLayout.LayoutParams) header.getLayoutParams();
        LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) valueRoot.getLayoutParams();
        // The header gets weight itself and the value 1 - weight, so 0.4 gives the header 0.4 and
        // the value 0.6. Gravity and margins are copied because new params start without them.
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
     * validateNickname returns an error message, or null or empty when the name is acceptable;
     * onEditFocusChanged tells whether the field is in error.
     */
    public interface NicknameValidator {
        void onEditFocusChanged(boolean hasError);
        String validateNickname(String name);
    }

    public interface NicknameChangeListener {
        void onNicknameChanged(String name);
    }
}
