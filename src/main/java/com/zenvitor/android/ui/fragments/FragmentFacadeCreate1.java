/*
 * Collects the name and password for a new account, checks them locally and passes the same
 * AuthParams object on through CreateListener. The host must call setAuthParams before the view is
 * built for the email and any earlier name to show, and must call both setAuthParams and
 * setListener before taps do anything. Pressing Done on the password keyboard is treated as a tap
 * on Next.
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
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityFacadeNew;
import com.zenvitor.travel.android.R;

/**
 * First step of creating an account for the email chosen before: the name and the password
 * (at least 6 characters). Next stores both in the AuthParams and hands them to the listener;
 * back returns them unchanged.
 */
public class FragmentFacadeCreate1 extends Fragment implements View.OnClickListener, IFragmentBase {
    /**
     * Shortest accepted password; the same value is inserted into the too-short message.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private View backButton;
    private View nextButton;
    private TextView emailText;
    private EditText nameInput;
    private EditText passwordInput;
    /**
     * Shared with the host; this fragment writes the name and password into it on Next.
     */
    private AuthParams authParams;
    private CreateListener listener;

    public void setAuthParams(AuthParams authParams) {
        this.authParams = authParams;
    }

    public void setListener(CreateListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facadecreate1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.btnBack);
        nextButton = view.findViewById(R.id.btnNext);
        emailText = (TextView) view.findViewById(R.id.txtEmail);
        nameInput = (EditText) view.findViewById(R.id.etxtName);
        passwordInput = (EditText) view.findViewById(R.id.etxtPassword);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Without AuthParams the email line and name stay as laid out; a name already stored, for
        // example after stepping back, is shown again.
        if (authParams != null) {
            emailText.setText(authParams.getDisplayEmail());
            nameInput.setText(authParams.getName());
        }
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    nextButton.performClick();
                // Returning false lets the keyboard still run its own handling of the action after
                // the click.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the listener and the params are needed for either button, so taps before the host
        // sets them do nothing.
        if (listener == null || authParams == null)
            return;
        if (v.getId() == nextButton.getId()) {
            // The name is trimmed, so a name made only of spaces is rejected as empty; the
            // password is taken as typed, spaces included.
            String name = nameInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.name_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), ProgramHelper.getString(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // The checks run in order and stop at the first failure with a single toast. For
            // example, name "Ann" with password "abc12" passes the first two checks, but its
            // length of 5 is under 6, so the too-short message with "6" is shown and nothing is
            // stored.
            if (password.length() < MIN_PASSWORD_LENGTH) {
                Toast.makeText(getActivity(), String.format(ProgramHelper.getString(R.string.password_is_to_short), String.valueOf(MIN_PASSWORD_LENGTH)), Toast.LENGTH_SHORT).show();
                return;
            }
            // The fields are written only after all checks pass, and then the same object goes to
            // onNext.
            authParams.setName(name);
            authParams.setPass1(password);
            listener.onNext(authParams);
        } else if (v.getId() == backButton.getId()) {
            listener.onBack(authParams);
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
        return ActivityFacadeNew.FacadeState.CREATE1.value;
    }

    public interface CreateListener {
        void onNext(AuthParams authParams);

        void onBack(AuthParams authParams);
    }
}
