/*
 * Shows the waiting screen for automatic phone verification: a one-minute countdown measured from
 * the model's auto-wait start time. The SMS-instead button stays disabled until the countdown
 * ends. A main-thread Handler re-runs updateTimer every 500 ms while time remains. onResult
 * delivers new state, and in developer mode a popup menu passes simulated response ids to the
 * listener.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.json.PhoneVerificationState;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.travel.android.R;

import java.util.Calendar;

public class FragmentVerifyPhoneAuto extends HPFragment implements View.OnClickListener, IFragmentBase {
    private View btnCancel, btnSmsInstead, btnDevOption;
    private View pnlTimer;
    private TextView txtTimer, txtInfo, txtHeaderTimer, txtHeader;
    private PhoneAutoListener listener;
    private PhoneVerificationState model;
    private Calendar calendar;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ContextMenuPopup contextMenu;
    /**
     * Start of the automatic wait in milliseconds, taken from the model. 0 means no wait: the
     * timer panel is hidden and the countdown reads zero.
     */
    private long sot;

    public interface PhoneAutoListener {
        void onCancel();

        void onSmsInstead(PhoneVerificationState model);

        void onDevOption(PhoneVerificationState model, int action);
    }

    public FragmentVerifyPhoneAuto() {
    }

    /**
     * Created once and reused for every tick rather than allocated on each half second.
     */
    public Calendar getCalendar() {
        if (this.calendar == null)
            this.calendar = Calendar.getInstance();
        return this.calendar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifyphoneauto, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dev menu button is enabled and shown only when developer mode is on. This is checked on
        // every resume.
        if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            btnDevOption.setOnClickListener(this);
            btnDevOption.setVisibility(View.VISIBLE);
        } else {
            btnDevOption.setOnClickListener(null);
            btnDevOption.setVisibility(View.GONE);
        }

        // Restarts the tick loop, recomputing the remaining time from the wall clock.
        updateTimer();
    }

    private void updateTimer() {
        if (txtTimer == null)
            return;

        long diff;

        // Removing any pending tick first keeps at most one queued, whether the call comes from
        // onResume, refreshState or the tick itself.
        handler.removeCallbacks(tickRunnable);

        // one minute countdown from the moment the automatic verification started
        if (sot > 0) {
            // Remaining time is 60000 ms minus the time elapsed since sot. For example, a start
            // 20000 ms ago leaves 40000, and a start 75000 ms ago gives a negative value, clamped
            // to 0.
            diff = 60000L - (System.currentTimeMillis() - sot);
            if (diff < 0)
                diff = 0;
        } else
            diff = 0;

        // INVISIBLE rather than GONE keeps the timer panel's space in the layout when no wait has
        // started.
        int requiredVisibility = sot == 0 ? View.INVISIBLE : View.VISIBLE;
        if (pnlTimer.getVisibility() != requiredVisibility)
            pnlTimer.setVisibility(requiredVisibility);

        if (diff > 0) {
            if (btnSmsInstead.isEnabled())
                btnSmsInstead.setEnabled(false);
            Calendar c = getCalendar();
            c.setTimeInMillis(diff);
            String timeStr = DateHelper.formatDate(c.getTime(), "mm:ss");
            txtTimer.setText(timeStr);
            // Re-posts itself while time remains. The else branch posts nothing, which ends the
            // loop.
            handler.postDelayed(tickRunnable, 500);
        } else {
            txtTimer.setText("00:00");
            // The SMS option becomes available once the minute has passed or when no wait was
            // started.
            btnSmsInstead.setEnabled(true);
        }
    }

    private void bindViews(View v) {
        txtHeader = (TextView) v.findViewById(R.id.txtHeader);
        txtHeaderTimer = (TextView) v.findViewById(R.id.txtHeaderTimer);
        txtTimer = (TextView) v.findViewById(R.id.txtTimer);
        txtInfo = (TextView) v.findViewById(R.id.txtInfo);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnSmsInstead = v.findViewById(R.id.btnSmsInstead);
        btnDevOption = v.findViewById(R.id.btnDevOption);
        pnlTimer = v.findViewById(R.id.pnlTimer);
    }

    private void setupViews() {
        txtHeaderTimer.setText(ProgramHelper.getString(R.string.time_remaining) + ":");
        btnCancel.setOnClickListener(this);
        btnSmsInstead.setOnClickListener(this);
        btnDevOption.setOnClickListener(this);
        refreshState();
    }

    public void setListener(PhoneAutoListener listener) {
        this.listener = listener;
    }

    public void onResult(PhoneVerificationState model) {
        this.model = model;
        refreshState();
    }

    /**
     * Needs both a model and bound views. A model that arrives before onViewCreated is applied
     * later by setupViews.
     */
    private void refreshState() {
        if (this.model == null)
            return;
        if (txtHeader == null)
            return;
        sot = this.model.getWaitStartAuto();
        updateTimer();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Key events are never consumed, so the host handles back presses itself.
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityVerifyPhone.Step.AUTO.code;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnCancel.getId()) {
            if (listener != null)
                listener.onCancel();
        } else if (v.getId() == btnSmsInstead.getId()) {
            if (listener != null)
                listener.onSmsInstead(model);
        } else if (v.getId() == btnDevOption.getId()) {
            showDevMenu();
        }
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };


    // menu for simulating verification server responses
    private void showDevMenu() {
        // Only one popup at a time; contextMenu is cleared when the menu is dismissed.
        if (contextMenu != null)
            return;

        Activity a = ProgramHelper.getProgramController().getCurrentActivity();
        if (a == null)
            return;

        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onMenuDismissed() {
                contextMenu = null;
            }

            @Override
            public void onItemSelected(int id) {
                // Selections are ignored until a model has arrived and the views are bound.
                if (model == null || btnCancel == null)
                    return;

                if (listener != null)
                    listener.onDevOption(model, id);
            }
        }).setLayoutId(R.layout.layout_context_menu).setItemLayoutId(R.layout.layout_context_menu_item);

        // Each item id is passed unchanged to onDevOption as the action, together with the current
        // model.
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
            contextMenu.show(a, btnDevOption, 0, 0);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
