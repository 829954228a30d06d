/*
 * Builds a password row. An inflated control_settings_inputpassword layout with an EditText, a
 * clear button, a show/hide eye button and an error label is added to pnlValue under a lazily
 * created header. A text watcher keeps the clear button visible only while there is text. Gaining
 * focus shows the eye, clears the error state and resets the colors. Losing focus hides both
 * buttons and asks the PasswordValidator for a message: an empty or null result counts as valid,
 * and any other text turns the row white and shows the message.
 */
package com.zenvitor.android.controllers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class PasswordController extends SettingsItemHolder implements View.OnClickListener {
    /**
     * validate returns an error message, or null or empty when the value is fine. setErrorState
     * receives true when an error is shown and false each time the field gains focus.
     */
    public interface PasswordValidator {
        String validate(String number);
        void setErrorState(boolean error);
    }

    private EditText input;
    private View cancelButton;
    private ImageView eyeButton;
    private PasswordValidator validator;
    private TextView errorView;
    private LinearLayout headerPanel;
    private LinearLayout valueRoot;
    private HeaderTextHolder valueController;

    public HeaderTextHolder getValueController() {
        if (valueController == null)
            valueController = new HeaderTextHolder(itemView);

        return valueController;
    }

    public PasswordController(View itemView) {
        this(itemView, null);
    }

	public PasswordController(View itemView, Integer maxLength) {
        super(itemView);
        initViews(maxLength);
    }

    private void initViews(Integer maxLength) {
        final LinearLayout container = (LinearLayout) itemView.findViewById(R.id.pnlValue);
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.control_settings_inputpassword, null);
        cancelButton = root.findViewById(R.id.imgCancel);
        eyeButton = (ImageView) root.findViewById(R.id.btnEye);
        input = (EditText) root.findViewById(R.id.editText);
        errorView = (TextView) root.findViewById(R.id.txtError);
        // Tapping the error label or the header moves focus into the field, and the focus listener
        // below then hides the error.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input.requestFocus();
            }
        });

        getValueController().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input.requestFocus();
            }
        });

        valueRoot = (LinearLayout) itemView.findViewById(R.id.pnlValueRoot);
        headerPanel = (LinearLayout) itemView.findViewById(R.id.pnlHeader);

        // A null maxLength keeps the layout's own filters; otherwise one length filter replaces
        // them.
        if (maxLength != null)
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        container.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        eyeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus the text and hint go back to gray2 and the header to black1, undoing
                // the white error colors. updateClearButton brings the clear button back only if
                // there is text.
                if(hasFocus) {
                    eyeButton.setVisibility(View.VISIBLE);
                    if (validator != null)
                        validator.setErrorState(false);
                    input.setHintTextColor(ProgramHelper.getColor(R.color.lrp_gray2));
                    input.setTextColor(ProgramHelper.getColor(R.color.lrp_gray2));
                    getValueController().setTextColor(ProgramHelper.getColor((R.color.lrp_black1)));
                    updateClearButton();
                    errorView.setVisibility(View.GONE);
                }else {
                    // With no validator, or when it returns an empty message, losing focus only
                    // hides the buttons and keeps the current colors.
                    cancelButton.setVisibility(View.GONE);
                    eyeButton.setVisibility(View.GONE);
                    if (validator != null) {
                        String strError = validator.validate(input.getText().toString());
                        if(!TextUtils.isEmpty(strError)) {
                            validator.setErrorState(true);
                            input.setHintTextColor(ProgramHelper.getColor(R.color.lrp_white));
                            input.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
                            getValueController().setTextColor(ProgramHelper.getColor((R.color.lrp_white)));
                            errorView.setText(strError);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Sets the clear button for any text present at creation, so with an empty field it starts
        // hidden.
        updateClearButton();
    }

    public void setValidator(PasswordValidator validator) {
        this.validator = validator;
    }

    public void setValue(String value) {
        getValueController().setText(value);
    }

	public String getText() {
		return input.getText().toString();
	}

    @Override
    public void onClick(View view) {
        // The selection is read before setInputType and put back after it, so the caret or
        // selected range survives the switch. Only the exact pair of text and password counts as
        // hidden. Any other type, including visible password, is switched to hidden.
        if(view.getId() == eyeButton.getId()){
            int nInputType = input.getInputType();
            int nSelectionStart = input.getSelectionStart();
            int nSelectionEnd = input.getSelectionEnd();
            if(nInputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.eye_blocked));
            }else {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.eye));
            }
            input.setSelection(nSelectionStart, nSelectionEnd);
        } else if (view.getId() == cancelButton.getId()) {
            input.setText("");
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void updateClearButton() {
        if (input.getText().length() > 0)
            cancelButton.setVisibility(View.VISIBLE);
        else
            cancelButton.setVisibility(View.GONE);
    }

    /**
     * Colors pnlContent, looked up through the common module's R, instead of the whole row. If the
     * layout has no such view, the call does nothing.
     */
    @Override
    public void setBackgroundColor(int color) {
        View itemView = getItemView().findViewById(com.zenvitor.android.common.R.id.pnlContent);
        if (itemView != null) {
            itemView.setBackgroundColor(color);
        }
    }

    /**
     * Splits the row between header and value: both are full width, so the overflow is split by
     * weight and the value gets weight and the header 1 - weight, so 0.3 gives 0.7 and 0.3. Values
     * above 1 throw. Fresh params are built, copying only gravity and margins from the old ones.
     */
    public void setLayoutWeight(float weight){
        if(weight > 1)
            throw new IllegalArgumentException("Min value = 0 Max value = 1");
        // Both casts assume the header and value panels sit in a LinearLayout, so their params are
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lpHeader = (LinearLayout.LayoutParams) headerPanel.getLayoutParams();
        LinearLayout.LayoutParams lpValue = (LinearLayout.LayoutParams) valueRoot.getLayoutParams();

        LinearLayout.LayoutParams lpHeaderNew = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        lpHeaderNew.gravity = lpHeader.gravity;
        lpHeaderNew.setMargins(lpHeader.leftMargin, lpHeader.topMargin, lpHeader.rightMargin, lpHeader.bottomMargin);
        headerPanel.setLayoutParams(lpHeaderNew);

        LinearLayout.LayoutParams lpValueNew = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1 - weight);
        lpValueNew.gravity = lpValue.gravity;
		lpValueNew.setMargins(lpValue.leftMargin, lpValue.topMargin, lpValue.rightMargin, lpValue.bottomMargin);
        valueRoot.setLayoutParams(lpValueNew);
    }

}
