/*
 * Asks for the password of an existing account and passes the shared AuthParams on through
 * SignListener, with the password stored as a salted hash. The host sets the params and the
 * listener; until both are set, no button does anything. Done on the password keyboard acts as a
 * tap on Next, and the forgot-password button is forwarded to the listener with the params as they
 * are.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.AuthParams;
import com.zenvitor.android.help_classes.HashUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityFacadeNew;
import com.zenvitor.travel.android.R;

/**
 * Sign-in step for an existing account: shows the email chosen on the previous step and asks for
 * the password. Next stores the password in the AuthParams and hands them to the listener; back
 * returns them unchanged.
 */
public class FragmentFacadeSign extends Fragment implements View.OnClickListener, IFragmentBase {
    private View backButton;
    private View nextButton;
    private View forgotButton;
    private TextView emailText;
    private EditText passwordInput;
    private AuthParams authParams;
    private SignListener listener;

    public void setAuthParams(AuthParams authParams) {
        this.authParams = authParams;
    }

    public void setListener(SignListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facadesign, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.btnBack);
        nextButton = view.findViewById(R.id.btnNext);
        forgotButton = view.findViewById(R.id.btnForgotPassword);
        emailText = (TextView) view.findViewById(R.id.txtEmail);
        passwordInput = (EditText) view.findViewById(R.id.etxtPassword);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
        // The email line is filled only if the host set the params before the view was built.
        if (authParams != null)
            emailText.setText(authParams.getDisplayEmail());
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    nextButton.performClick();
                // False lets the keyboard keep its own handling of the action after the click.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and forgot-password also need both the listener and the params.
        if (listener == null || authParams == null)
            return;
        if (v.getId() == nextButton.getId()) {
            String password = passwordInput.getText().toString();
            // Only emptiness is checked here; this step has no length rule.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // The salt is the email resolved from the params, so the same password gives a
            // different stored value for each email; the typed text itself is not kept in the
            // params.
            authParams.setPassword(HashUtils.hashWithSalt(authParams.resolveEmail(), password));
            listener.onNext(authParams);
        } else if (v.getId() == backButton.getId()) {
            listener.onBack(authParams);
        } else if (v.getId() == forgotButton.getId()) {
            // Passes the params along so the host can start recovery for the same email.
            listener.onForgotPassword(authParams);
        }
    }

    /**
     * Keys are left to ActivityFacadeNew, which steps back itself.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityFacadeNew.FacadeState.SIGN.value;
    }

    public interface SignListener {
        void onNext(AuthParams authParams);

        void onBack(AuthParams authParams);

        void onForgotPassword(AuthParams authParams);
    }
}
