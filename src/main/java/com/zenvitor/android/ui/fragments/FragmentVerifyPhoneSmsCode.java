/*
 * Shows an SMS verification code entry screen with a one-minute countdown before resending is
 * allowed. A PhoneVerificationState given through setVerification drives refreshView, which fills
 * the phone header, the code field and whether the resend or need-help button shows, then starts
 * updateTimer. updateTimer reposts itself on the main looper every 500 ms until the minute has
 * passed, and it keeps both action buttons disabled while time remains. Typed codes are written
 * back into the state, and once the full digit count is entered they are passed to the
 * VerifyListener. The listener also receives cancel, resend, help and developer menu actions, and
 * the code is saved into the state again on pause.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.attach_phone.AttachSession;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.json.PhoneVerificationState;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.android.ui.custom.pin_entry.PinEntryView;
import com.zenvitor.travel.android.R;

import java.util.Calendar;

public class FragmentVerifyPhoneSmsCode extends HPFragment implements  View.OnClickListener, IFragmentBase {

    private TextView headerPhone;
    private TextView headerTimer;
    private TextView timerText;
    private TextView subHeader;
    private TextView infoText;
    private PinEntryView codeInput;
    private View cancelButton;
    private View sendAgainButton;
    private View needHelpButton;
    private View devOptionButton;
    private View timerPanel;
    private VerifyListener listener;
    private PhoneVerificationState verification;
    /**
     * Created lazily and reused on every timer tick to format the remaining time.
     */
    private Calendar calendar;
    /**
     * Wall clock millis when the SMS wait began, copied from the verification state; 0 turns the
     * countdown off and enables the buttons.
     */
    private long timerStart;

    public Calendar getCalendar() {
        if (calendar == null)
            calendar = Calendar.getInstance();
        return calendar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout params in the XML are not applied relative to the
        // container.
        return inflater.inflate(R.layout.fragment_verifyphonesmscode, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // setupListeners ends with refreshView, so a verification set before the view existed is
        // shown now.
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so the developer button follows the current network config.
        if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            devOptionButton.setOnClickListener(this);
            devOptionButton.setVisibility(View.VISIBLE);
        } else {
            devOptionButton.setOnClickListener(null);
            devOptionButton.setVisibility(View.GONE);
        }

        // Restarts the ticking that onPause stopped.
        updateTimer();
    }

    private void updateTimer() {
        // setVerification can run before onViewCreated binds the views, so the timer waits for
        // them.
        if (timerText == null)
            return;

        // Drops any queued tick so that refreshView, onResume and the tick itself never leave two
        // ticks pending.
        handler.removeCallbacks(timerTask);

        long timerRemain = 0;
        if (timerStart > 0) {
            // Resending is allowed one minute after the wait started
            timerRemain = 60000L - (System.currentTimeMillis() - timerStart);
            if (timerRemain < 0)
                timerRemain = 0;
        }

        if (timerRemain > 0) {
            // Both buttons are disabled together, although refreshView only ever makes one of them
            // visible.
            if (sendAgainButton.isEnabled() || needHelpButton.isEnabled()) {
                sendAgainButton.setEnabled(false);
                needHelpButton.setEnabled(false);
            }

            Calendar c = getCalendar();
            // The remaining millis are set as a time so that mm:ss formatting yields minutes and
            // seconds, for example 40000 becomes 00:40.
            c.setTimeInMillis(timerRemain);
            timerText.setText(DateHelper.formatDate(c.getTime(), "mm:ss"));
            // Ticking every half second keeps the shown second from lagging by more than half a
            // second.
            handler.postDelayed(timerTask, 500);
        } else {
            timerText.setText("00:00");
            sendAgainButton.setEnabled(true);
            needHelpButton.setEnabled(true);
        }
    }

    /**
     * Bound to the main looper so timer ticks touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while the fragment is not visible, and saves any partial input into the
        // state.
        handler.removeCallbacks(timerTask);
        submitCode();
    }

    private void submitCode() {
        // Both are null until a verification is set and the views are bound.
        if (verification != null && codeInput != null)
            verification.setSmsCode(getEnteredCode());
    }

    private String getEnteredCode() {
        return codeInput.getText().toString().trim();
    }

    // The tag marks a programmatic change so the code check ignores it
    private void setCodeText(String code) {
        // refreshView writes the saved code through here, so restoring a complete code does not
        // fire onVerify on its own.
        codeInput.setTag(true);
        codeInput.setText(code);
        codeInput.setTag(null);
    }

    private void bindViews(View view) {
        headerPhone = (TextView) view.findViewById(R.id.txtHeaderPhone);
        headerTimer = (TextView) view.findViewById(R.id.txtHeaderTimer);
        subHeader = (TextView) view.findViewById(R.id.txtSubHeader);
        codeInput = (PinEntryView) view.findViewById(R.id.etxtSmsCode);
        timerText = (TextView) view.findViewById(R.id.txtTimer);
        infoText  = (TextView) view.findViewById(R.id.txtInfo);
        cancelButton = view.findViewById(R.id.btnCancel);
        sendAgainButton = view.findViewById(R.id.btnSendAgain);
        needHelpButton = view.findViewById(R.id.btnNeedHelp);
        devOptionButton = view.findViewById(R.id.btnDevOption);
        timerPanel = view.findViewById(R.id.pnlTimer);
    }

    private void setupListeners() {
        headerTimer.setText(ProgramHelper.getString(R.string.time_remaining) + ":");
        cancelButton.setOnClickListener(this);
        sendAgainButton.setOnClickListener(this);
        needHelpButton.setOnClickListener(this);
        devOptionButton.setOnClickListener(this);
        codeInput.addTextWatcher(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Runs on every edit as a non-user check, so a code verifies as soon as its last digit
            // is typed.
            @Override public void afterTextChanged(Editable s) {
                checkCode(false);
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Next action counts as a user action, which verifies even when the
                // session holds an error text; returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    checkCode(true);
                }
                return true;
            }
        });
        refreshView();
    }

    /**
     * Verifies only when a verification exists, the views are bound, the change was not
     * programmatic and the code has exactly the required digit count. After an error, typing alone
     * verifies only if the code ends with the session's error text, while pressing Next always
     * verifies.
     */
    private void checkCode(boolean userAction) {
        if (verification == null)
            return;
        if (codeInput == null)
            return;
        if (codeInput.getTag() != null)
            return;
        // For example, with 6 digits required, a 5-character entry returns here.
        if (getEnteredCode().length() != codeInput.getDigits())
            return;
        submitCode();

        AttachSession attachSession = getProfile().getRoster().getAttachPhone().getSession();
        if (userAction || TextUtils.isEmpty(attachSession.getErrorText()) ||
                verification.getSmsCode().endsWith(attachSession.getErrorText())) {

            if (listener != null)
                  listener.onVerify(verification);
        }
    }

    public void setListener(VerifyListener value) {
        listener = value;
    }

    public void setVerification(PhoneVerificationState value) {
        verification = value;
        // If the views are not bound yet, refreshView returns at once and onViewCreated shows the
        // state later.
        refreshView();
    }

    private void refreshView() {
        if (verification == null || codeInput == null)
            return;

        boolean canReceiveSms = ProgramHelper.getProgramController().getPermissionManager().isGranted(EPermission.SMS);
        // The subheading depends on the SMS permission: with it the user is told to wait, without
        // it to type the code.
        subHeader.setText(canReceiveSms ? ProgramHelper.getString(R.string.hp_automatically_will_reed_sms_please_wait) :
                ProgramHelper.getString(R.string.type_in_verification_code) + ":");
        headerPhone.setText(getPhoneText());
        setCodeText(verification.getSmsCode());
        if (verification.getAllowResendSms()) {
            sendAgainButton.setVisibility(View.VISIBLE);
            needHelpButton.setVisibility(View.GONE);
            // The countdown is measured from the state's wait start, not from when this view
            // appeared.
            timerStart = verification.getWaitStartSms();
            updateTimer();
        } else {
            sendAgainButton.setVisibility(View.GONE);
            needHelpButton.setVisibility(View.VISIBLE);
            // With no resend allowed, the countdown shows 00:00 and need-help is enabled right
            // away.
            timerStart = 0;
            updateTimer();
        }
    }

    private String getPhoneText() {
        String phone = "";
        if (verification != null) {
            String countryName = null;
            // If no country entry is found, countryName stays null and is passed as null to
            // formatPhone.
            CountryEntry country = getProfile().getCacheHelper().getLanguageItem(verification.getCountry());
            if (country != null)
                countryName = country.getName();
            phone = PhoneUtils.formatPhone(verification.getPhoneCode(), verification.getFullNumber(), countryName);
        }
        return phone;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityVerifyPhone.Step.SMS_CODE.code;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelButton.getId()) {
            if (listener != null)
                listener.onCancel();
        }
        else if (v.getId() == sendAgainButton.getId()) {
            // This setText is not tagged, so checkCode runs on it, but the empty text fails the
            // length check.
            codeInput.setText("");
            if (listener != null)
                listener.onResend(verification);
        }
        else if (v.getId() == needHelpButton.getId()) {
            if (listener != null)
                listener.onNeedHelp();
        }
        else if (v.getId() == devOptionButton.getId())
            showContextMenu();
    }

    private ContextMenuPopup contextMenu;
    private void showContextMenu() {
        // Allows only one menu at a time; onMenuDismissed clears the field so the menu can open
        // again.
        if (contextMenu != null)
            return;
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int id) {
                // Ignores the selection if no verification is set or the views are not bound.
                if (verification == null || cancelButton == null)
                    return;
                // Saves the current input first, so the listener sees the code that was entered.
                submitCode();
                if (listener != null) {
                    listener.onContextMenuAction(verification, id);
                }
            }

            @Override
            public void onMenuDismissed() {
                contextMenu = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menu)
                .setItemLayoutId(R.layout.layout_context_menu_item);
        // Each item id is passed unchanged to onContextMenuAction.
        contextMenu.addItem(0, null, "Success");
        contextMenu.addItem(1, null, "Choose Verification Auto");
        contextMenu.addItem(2, null, "Choose Verification SMS");
        contextMenu.addItem(3, null, "Verify SMS");
        contextMenu.addItem(4, null, "Verify SMS With Out Resend");
        contextMenu.addItem(10, null, "Temp Error");
        contextMenu.addItem(11, null, "Permanent Error");
        contextMenu.addItem(12, null, "Service Unavailable");
        contextMenu.addItem(13, null, "Max Attempt Reached");
        contextMenu.addItem(14, null, "Time Out");
        contextMenu.addItem(20, null, "Custom Error");
        contextMenu.addItem(30, null, "Invalid Phone");
        contextMenu.addItem(31, null, "Invalid Country Code");
        contextMenu.addItem(32, null, "Invalid Verify Code");
        contextMenu.addItem(33, null, "Phone Already Used");
        contextMenu.addItem(34, null, "Phone Cooldown");
        contextMenu.addItem(35, null, "Phone Not Trusted");
        contextMenu.addItem(36, null, "Invalid verify token");
        try {
            contextMenu.show(activity, devOptionButton, 0, 0);
        } catch (Exception ex) {
            // Clears the field on failure so the next click can try again.
            contextMenu = null;
            AppLogger.logUntaggedError(ex);
        }
    }

    /**
     * Implemented by the host, and the fragment's only way to report actions; every call site
     * checks for a null listener.
     */
    public interface VerifyListener {
        void onVerify(PhoneVerificationState verification);
        void onResend(PhoneVerificationState verification);
        void onNeedHelp();
        void onCancel();
        void onContextMenuAction(PhoneVerificationState verification, int id);
    }
}
