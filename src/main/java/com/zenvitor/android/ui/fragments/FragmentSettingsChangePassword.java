/*
 * Shows a settings screen where the user enters their old and new passwords, and turns a valid
 * pair into a ChangePasswordRequest. onViewCreated runs initViews and then bindViews, which gives
 * both password rows the same length validator and focus colours and connects the save row to
 * submitChange. submitChange checks the inputs, logs an analytics action, hashes both passwords
 * with the salt from the ProfileUpdate that onResult stores, and sends the request to the listener
 * with event code 1. The back button hides the keyboard and sends event code 0.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.PasswordController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.HashUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.request.ChangePasswordRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsChangePassword extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

    private LayoutInflater inflater;
    /**
     * Set through setEventListener; while it is null, neither the back event nor the request is
     * sent, and no message is shown.
     */
    private IEventListener listener;

    private View backButton;
    private FieldRow aboutView;
    private PasswordController oldPasswordInput;
    private PasswordController newPasswordInput;
    private ButtonItemHolder saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_changepasswordsettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // bindViews depends on the holders created by initViews, so the order cannot be swapped.
        bindViews();
    }

    @Override
    public void onEvent(Object source, int eventCode, Object data) {
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves the key unconsumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the fragment is first shown.
        AnalyticsTracker.logEvent("Show Change Password");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setEventListener(IEventListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        backButton = getView().findViewById(R.id.btnBack);
        saveButton = new ButtonItemHolder(getView().findViewById(R.id.viewSave));
        aboutView = new FieldRow(getView().findViewById(R.id.viewAbout));
        oldPasswordInput = new PasswordController(getView().findViewById(R.id.viewTypeOldPassword));
        // Only the new-password row gets the max_length_password_input_text limit; the
        // old-password row uses the holder's other constructor.
        newPasswordInput = new PasswordController(getView().findViewById(R.id.viewTypeNewPassword), getView().getResources().getInteger(com.zenvitor.android.common.R.integer.max_length_password_input_text));
    }

    private void bindViews() {
        ((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.change_password));
        backButton.setOnClickListener(this);
        aboutView.setValueText((CharSequence) ProgramHelper.getString(R.string.about_change_password));
        aboutView.setHeaderVisible(false);
        aboutView.setContentWrap(true);
        aboutView.setValueMaxLines(Integer.MAX_VALUE);
        aboutView.setValueAlignment(Gravity.CENTER);
        saveButton.setButtonMargin(0);
        saveButton.setButtonClickable(false);
        saveButton.setButtonText(ProgramHelper.getString(R.string.change_password));
        saveButton.setButtonBackground(R.drawable.skin_btn_green);
        // The save row leads to submitChange; the back button uses this fragment's onClick.
        saveButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
        oldPasswordInput.setValue(ProgramHelper.getString(R.string.enter_old_password));
        oldPasswordInput.setLayoutWeight(0.6f);
        // Both rows validate through validatePassword, so the old-password row also flags anything
        // under six characters, even though submitChange only requires it to be non-empty.
        oldPasswordInput.setValidator(new PasswordController.PasswordValidator() {
            @Override
            public String validate(String password) {
                return validatePassword(password);
            }

            // true gives the lrp_navi_settings background and false gives white.
            @Override
            public void setErrorState(boolean isFocus) {
                oldPasswordInput.setBackgroundColor(isFocus ? ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_navi_settings) : ProgramHelper.getColor(R.color.lrp_white));
            }
        });
        newPasswordInput.setValue(ProgramHelper.getString(R.string.enter_new_password));
        newPasswordInput.setLayoutWeight(0.6f);
        newPasswordInput.setValidator(new PasswordController.PasswordValidator() {
            @Override
            public String validate(String password) {
                return validatePassword(password);
            }

            @Override
            public void setErrorState(boolean isFocus)
            {
                newPasswordInput.setBackgroundColor(isFocus ? ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_navi_settings) : ProgramHelper.getColor(R.color.lrp_white));
            }
        });
    }

    /**
     * Returns null for six or more characters and a formatted message otherwise; "pass1" has
     * length 5 and yields password_is_to_short with "6".
     */
    private String validatePassword(String password) {
        final int LENGTH_PASSWORD = 6;
        return password.length() < LENGTH_PASSWORD ? String.format(ProgramHelper.getString(R.string.password_is_to_short), String.valueOf(LENGTH_PASSWORD)) : null;
    }

    private void submitChange() {
        // The body runs only when checkNetwork(true) returns false.
        if(!ProgramHelper.getProgramController().checkNetwork(true)){
            String oldPassword = oldPasswordInput.getText();
            String newPassword = newPasswordInput.getText();

            //--- checked password to empty
            if (TextUtils.isEmpty(oldPassword)) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.old_password_is_empty), Toast.LENGTH_SHORT).show();
                return;
            }

            //--- checked password to empty
            if (TextUtils.isEmpty(newPassword)) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.new_password_is_empty), Toast.LENGTH_SHORT).show();
                return;
            }

            //--- checked password to length < 6
            if ((newPassword.length() < 6)) {
                Toast.makeText(getActivity(), String.format(ProgramHelper.getString(R.string.password_is_to_short), String.valueOf(6)), Toast.LENGTH_SHORT).show();
                return;
            }

            // The comparison is exact and case-sensitive: old "secret1" and new "secret1" trigger
            // password_are_same, while "Secret1" passes.
            if (newPassword.equals(oldPassword)) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.password_are_same), Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("Action", "Change Password");
            // Logged before hashing, so the action is recorded even when the try block below fails
            // or no listener is set.
            AnalyticsTracker.logEventWithParams("Action Tab Settings", eventParams);

            try {
                ProfileUpdate profileUpdate = getCachedRecord();
                // Both passwords use the same salt from the record stored by onResult, so the
                // request carries both hashes in the same form.
                String cryptoNewPassword = HashUtils.hashWithSalt(profileUpdate.getSalt(), newPassword);
                String cryptoOldPassword = HashUtils.hashWithSalt(profileUpdate.getSalt(), oldPassword);

                if(listener != null) {
                    ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(getProfile().getAvatarUrl(), cryptoOldPassword, cryptoNewPassword);
                    // event code 1 submits the request
                    listener.onEvent(this, 1, changePasswordRequest);
                }

            } catch (Exception e) {
                // A failure while reading the cached record or profile, hashing, or building the
                // request is logged and a toast is shown.
                AppLogger.logUntaggedError(e);
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.error_change_password), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getFragmentType() {
        // Tells the settings activity that this is the CHANGE_PASSWORD page.
        return ActivityNavigationSettings.SettingsPage.CHANGE_PASSWORD.getValue();
    }

    @Override
    public void onResult(Object data) {
        // Any data that is not a ProfileUpdate fails the cast with a ClassCastException; the
        // stored record supplies the salt for submitChange.
        setCachedRecord((ProfileUpdate)data);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, matched by view id.
        if (view.getId() == backButton.getId()) {
            hideKeyboard();
            // event code 0 navigates back
            if(listener != null)
                listener.onEvent(this, 0, null);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the soft keyboard unless the user opened it explicitly; the back
        // button's window token identifies the window.
        imm.hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
