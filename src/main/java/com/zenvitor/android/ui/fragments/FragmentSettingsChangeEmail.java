/*
 * Shows a settings screen where the user types a new email address and their password, and turns a
 * valid entry into a ChangeEmailRequest. onViewCreated runs initViews and then bindViews, which
 * wires the row holders to validators, focus colours and the save action. On save, submitChange
 * checks the inputs in a fixed order, hashes the password twice, and hands the request to the
 * registered listener with event code 1. The back button hides the keyboard and sends event code
 * 0. The salt for the first hash comes from the ProfileUpdate that onResult stores, so that record
 * has to arrive before the user saves.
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
import com.zenvitor.android.controllers.EmailItemHolder;
import com.zenvitor.android.controllers.PasswordController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.HashUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.request.ChangeEmailRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

public class FragmentSettingsChangeEmail extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

    private LayoutInflater inflater;
    /**
     * Set through setEventListener; while it is null, neither the back event nor the request is
     * sent, and no message is shown.
     */
    private IEventListener listener;

    private View backButton;
    private FieldRow aboutView;
    private EmailItemHolder emailInput;
    private PasswordController passwordInput;
    private ButtonItemHolder saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_changeemailsettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because bindViews calls methods on the holders that initViews
        // creates.
        initViews();
        bindViews();
    }

    /**
     * Events sent to this fragment are ignored.
     */
    @Override
    public void onEvent(Object source, int eventCode, Object data) {
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves the key unconsumed, so whatever called this keeps handling it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back to this screen counts as another view.
        AnalyticsTracker.logEvent("Show Change Email");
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
        aboutView = new FieldRow(getView().findViewById(R.id.viewAbout));
        saveButton = new ButtonItemHolder(getView().findViewById(R.id.viewSave));
        // The holder gets the max_length_email_input_text integer resource as its input limit.
        emailInput = new EmailItemHolder(getView().findViewById(R.id.viewTypeEmail),
                getView().getResources().getInteger(com.zenvitor.android.common.R.integer.max_length_email_input_text));
        passwordInput = new PasswordController(getView().findViewById(R.id.viewTypePassword));
    }

    private void bindViews() {
        ((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.change_email));
        backButton.setOnClickListener(this);
        aboutView.setValueText((CharSequence) ProgramHelper.getString(R.string.about_change_email));
        aboutView.setHeaderVisible(false);
        // The header is hidden and the value wraps over unlimited lines, centred, so the whole
        // explanatory text shows.
        aboutView.setContentWrap(true);
        aboutView.setValueMaxLines(Integer.MAX_VALUE);
        aboutView.setValueAlignment(Gravity.CENTER);
        emailInput.setValueText(ProgramHelper.getString(R.string.enter_new_email));
        emailInput.setColumnWeight(0.6f);
        // Validation goes to validateEmail; a focus change swaps the row background to
        // lrp_navi_settings when focused and to white otherwise.
        emailInput.setEmailListener(new EmailItemHolder.EmailListener() {
            @Override
            public String validateEmail(String text) {
                return FragmentSettingsChangeEmail.this.validateEmail(text);
            }

            @Override
            public void onFocusChanged(boolean isFocus) {
                emailInput.setBackgroundColor(isFocus ? ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_navi_settings) : ProgramHelper.getColor(R.color.lrp_white));
            }
        });
        passwordInput.setValue(ProgramHelper.getString(R.string.enter_password));
        passwordInput.setLayoutWeight(0.6f);
        passwordInput.setValidator(new PasswordController.PasswordValidator() {
            @Override
            public String validate(String password) {
                return validatePassword(password);
            }

            // Despite the callback's name, true here gives the lrp_navi_settings background and
            // false gives white, the same as the email row's focus colours.
            @Override
            public void setErrorState(boolean isFocus)
            {
                passwordInput.setBackgroundColor(isFocus ? ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_navi_settings) : ProgramHelper.getColor(R.color.lrp_white));
            }
        });
        saveButton.setButtonMargin(0);
        saveButton.setButtonClickable(false);
        saveButton.setButtonText(ProgramHelper.getString(R.string.change_email));
        saveButton.setButtonBackground(R.drawable.skin_btn_green);
        // Only the save row leads to submitChange; the back button uses this fragment's own
        // onClick.
        saveButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
    }

    /**
     * Returns null for six or more characters and a message otherwise: "abc12" has length 5, so it
     * yields password_is_to_short formatted with "6", while "abc123" yields null.
     */
    private String validatePassword(String password) {
        final int LENGTH_PASSWORD = 6;
        return password.length() < LENGTH_PASSWORD ? String.format(ProgramHelper.getString(R.string.password_is_to_short), String.valueOf(LENGTH_PASSWORD)) : null;
    }

    private void submitChange() {
        // The body runs only when checkNetwork(true) returns false; otherwise nothing is checked
        // or sent.
        if(!ProgramHelper.getProgramController().checkNetwork(true)){
            String pass = passwordInput.getText();

            String email = emailInput.getEmail();

            // Each check shows one toast and returns, so the user sees only the first problem, in
            // order: empty email, invalid email, empty password, short password.
            if(email == null || email.isEmpty()) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.email_cannot_be_left_blank), Toast.LENGTH_LONG).show();
                return;
            }
            //--- check the email address to valid
            final boolean isValidEmail = HashUtils.isValidEmail(email);
            if (!isValidEmail) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.login_not_exist), Toast.LENGTH_LONG).show();
                return;
            }
            //--- checked password to empty
            if (TextUtils.isEmpty(pass)) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            //--- checked password to length < 6
            if ((pass.length() < 6)) {
                Toast.makeText(getActivity(), String.format(ProgramHelper.getString(R.string.password_is_to_short), String.valueOf(6)), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // The first hash is salted with the stored record's salt, and the second is salted
                // with the new email; both go into the request together with the profile's avatar
                // URL.
                String cryptoPassword = HashUtils.hashWithSalt(getCachedRecord().getSalt(), pass);
                String cryptCachePassword = HashUtils.hashWithSalt(email, pass);

                if(listener != null) {
                    ChangeEmailRequest changeEmailRequest = new ChangeEmailRequest(getProfile().getAvatarUrl(), email, cryptoPassword, cryptCachePassword);
                    // event code 1 submits the request
                    listener.onEvent(this, 1, changeEmailRequest);
                }

            } catch (Exception e) {
                // A failure while reading the cached record or profile, hashing, or building the
                // request is logged and a toast is shown.
                AppLogger.logUntaggedError(e);
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.error_change_email), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getFragmentType() {
        // Tells the settings activity that this is the CHANGE_EMAIL page.
        return ActivityNavigationSettings.SettingsPage.CHANGE_EMAIL.getValue();
    }

    @Override
    public void onResult(Object data) {
        // Any data that is not a ProfileUpdate fails the cast with a ClassCastException; the
        // stored record supplies the salt that submitChange uses.
        setCachedRecord((ProfileUpdate)data);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled here, matched by view id.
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

    /**
     * Returns null when the email is acceptable; otherwise it returns the same texts that
     * submitChange shows as toasts for an empty or invalid address.
     */
    private String validateEmail(String email) {
        if(TextUtils.isEmpty(email)) {
            return getActivity().getString(R.string.email_cannot_be_left_blank);
        } else if(!HashUtils.isValidEmail(email)){
            return ProgramHelper.getString(R.string.login_not_exist);
        }
        return null;
    }

}
