/*
 * Drives an automated test run from a screen where the user picks a test account and an intensity,
 * then starts or cancels the run. On start, the choices are saved to the developer config and
 * passed to an AutoTestRunner, which reports back through this activity's listener methods: test
 * items go to the top of a list, errors are appended to a text log, and show/hide events switch
 * the controls and a once-a-second elapsed-time display. Only one dialog is open at a time because
 * the email picker, intensity picker and entry-detail dialogs share one field. Pausing the
 * activity stops the runner and detaches the soft listener.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.analytics.AdapterAutoTests;
import com.zenvitor.android.analytics.AnalyticsInfo;
import com.zenvitor.android.analytics.AnalyticsListener;
import com.zenvitor.android.analytics.AutoTestRunner;
import com.zenvitor.android.analytics.ViewListener;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.DeveloperConfig;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.chat.SoftListenerHolder;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityAutomatedTests extends ActivityAppCompatBase implements View.OnClickListener, ViewListener, SoftListenerHolder.Listener {
    /**
     * Static so code outside this activity can read it; this class only ever sets it to false, in
     * onPause.
     */
    public final static AtomicBoolean running = new AtomicBoolean(false);
    private long startTime = 0;
    private Handler handler = new Handler();
    /**
     * Reschedules itself through updateTimer every second, and only while the runner reports it is
     * ready.
     */
    private Runnable timerTick = new Runnable() {
        public void run() {
            updateTimer();
        }
    };
    private TextView timeText;
    private EditText logField;
    private ListView logList;
    private AdapterAutoTests logAdapter;
    private TextView actionButton;
    private AnalyticsListener testRunner;
    /**
     * Guards the action button handler against re-entry while a start or stop is being processed.
     */
    private boolean busy;
    /**
     * Holds the one open dialog; every click path checks it is null before opening another, and
     * clears it on dismiss, cancel or selection.
     */
    private Dialog dialog;
    private TextView emailText;
    private View chooseEmailButton;
    private TextView intensityText;
    private View intensityButton;
    /**
     * Keyed by account email; validateInputs rejects any typed email that is not a key here.
     */
    private Map<String, TestAccount> accounts = new HashMap<>();
    private Map<String, TestIntensity> intensities;

    /**
     * Intensity keys must equal the labels in the intensity picker exactly, because the picker
     * looks up its choice with intensities.get(label); a mismatch would return null.
     */
    public ActivityAutomatedTests() {
        accounts.put("autotest1@mail.example", new TestAccount("autotest1@mail.example", "PASSWORD_1", "202", "252"));
        accounts.put("autotest2@mail.example", new TestAccount("autotest2@mail.example", "PASSWORD_2", "200", "250"));
        intensities = new HashMap<>();
        intensities.put("Low (every 12 min)", new TestIntensity(-1, "Low (every 12 min)"));
        intensities.put("Medium (every 3 min)", new TestIntensity(0, "Medium (every 3 min)"));
        intensities.put("High (every 20 sec)", new TestIntensity(1, "High (every 20 sec)"));
    }

    /**
     * Refreshes the elapsed time since startTime, for example 65000 ms after start, and keeps
     * ticking; once the runner is gone or not ready, it removes any pending tick, which ends the
     * loop.
     */
    private void updateTimer() {
        if (testRunner != null && testRunner.isReady()) {
            timeText.setText(DateHelper.formatDuration(System.currentTimeMillis() - startTime, true));
            timeText.invalidate();
            handler.postDelayed(timerTick, 1000);
        } else {
            handler.removeCallbacks(timerTick);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automated_tests);

        findViews();
        setupViews();
        // The runner is created after the views are set up because its callbacks write to those
        // views.
        testRunner = new AutoTestRunner().setListener(this);
    }

    private void findViews() {
        timeText = (TextView) findViewById(R.id.txtTime);
        logField = (EditText) findViewById(R.id.txtLog);
        logList = (ListView) findViewById(R.id.lvLogEntries);
        actionButton = (TextView) findViewById(R.id.btnAction);
        emailText = (TextView) findViewById(R.id.etxtEnterEmail);
        chooseEmailButton = findViewById(R.id.btnChooseEmail);
        intensityText = (TextView) findViewById(R.id.etxtEnterIntensity);
        intensityButton = findViewById(R.id.btnIntensity);
    }

    private void setupViews() {
        logField.setText("");
        actionButton.setOnClickListener(this);
        chooseEmailButton.setOnClickListener(this);
        intensityButton.setOnClickListener(this);
        logList.setAdapter(logAdapter = new AdapterAutoTests(this));
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list entry opens a dialog titled with its code and showing its name, with
                // Copy to put the name on the clipboard.
                final AnalyticsInfo info = logAdapter.getItemAt(position);

                dialog = Dialogs.create(ActivityAutomatedTests.this, info.getCode(), info.getName(),
                        "Copy", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    ProgramHelper.copyToClipboard(info.getName());
                                    Toast.makeText(ActivityAutomatedTests.this, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    AppLogger.logUntaggedError(e);
                                }
                            }
                        },
                        null,
                        null,
                        "OK", null).build();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the shared field on dismiss lets the next picker or detail
                        // dialog open.
                        ActivityAutomatedTests.this.dialog = null;
                    }
                });
            }
        });
        registerForContextMenu(logField);
        registerForContextMenu(logList);

        // Restores the email and intensity saved by the last start, so the form is pre-filled.
        final DeveloperConfig devConfig = AppConfig.instance.getNetworkConfig();
        emailText.setText(devConfig.getAtEmail());
        selectIntensityByLevel(devConfig.getAtIntensity());
    }

    /**
     * Picks the entry whose level matches; if none matches, the intensity stays unset and
     * validateInputs will block the start.
     */
    private void selectIntensityByLevel(int level) {
        for (TestIntensity intensity : intensities.values()) {
            if (intensity.getLevel() == level) {
                setIntensity(intensity);
                break;
            }
        }
    }

    private void setIntensity(TestIntensity value) {
        intensityText.setText(value.getLabel());
        // The tag carries the selected TestIntensity object, and the start path reads its level
        // from there rather than from the label text.
        intensityText.setTag(value);
    }

    protected void onResume() {
        super.onResume();
        // Receives soft listener events only while in the foreground; onPause unregisters.
        SoftListenerHolder.setListener(this);
    }

    protected void onPause() {
        super.onPause();
        SoftListenerHolder.setListener(null);
        // Leaving the screen ends the run: the flag is cleared, the screen may sleep again and the
        // runner is told to stop.
        running.set(false);
        if (testRunner != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            testRunner.onStopped();
        }
    }

    @Override
    public void onItem(final AnalyticsInfo info) {
        // Posted to the log view so the update runs on the UI thread; a new item also clears the
        // text error log.
        logField.post(new Runnable() {
            @Override
            public void run() {
                logField.setText("");
                // Auto-scrolls to the new top item only if the user was already at the top, so
                // reading older entries is not interrupted.
                boolean scroll = logList.getFirstVisiblePosition() == 0;
                logAdapter.insertItem(0, info);
                if (scroll) {
                    logList.setSelection(0);
                }
            }
        });
    }

    @Override
    public void onError(final String error) {
        logField.post(new Runnable() {
            @Override
            public void run() {
                logField.getText().append(String.format("%s\n", error));
            }
        });
    }

    @Override
    public void onShow() {
        chooseEmailButton.setEnabled(false);
        intensityButton.setEnabled(false);
        // Resets the clock to zero, shows 0 straight away and starts the one-second timer.
        startTime = System.currentTimeMillis();
        timeText.setText(DateHelper.formatDuration(System.currentTimeMillis() - startTime, true));
        handler.postDelayed(timerTick, 1000);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        actionButton.setBackgroundResource(R.drawable.skin_btn_red);
        actionButton.setText(R.string.cancel);
    }

    @Override
    public void onHide() {
        // The UI changes are posted, so they run on the UI thread; they undo what onShow and the
        // start path set up, and the final elapsed time stays on screen.
        actionButton.post(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                actionButton.setBackgroundResource(R.drawable.skin_btn_green);
                actionButton.setText(R.string.start);
                timeText.setText(DateHelper.formatDuration(System.currentTimeMillis() - startTime, true));
                handler.removeCallbacks(timerTick);
                chooseEmailButton.setEnabled(true);
                intensityButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == chooseEmailButton.getId()) {
            if (dialog == null) {
                // These strings must match the keys in accounts, or validateInputs will reject the
                // choice.
                final CharSequence[] emails = {"autotest1@mail.example", "autotest2@mail.example"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose emails:")
                        .setItems(emails, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                // Picking an item dismisses the dialog and clears the field, so
                                // the next picker can open.
                                dialog.dismiss();
                                dialog = null;
                                emailText.setText(emails[which]);
                            }
                        });
                dialog = builder.create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        dialog = null;
                    }
                });
                dialog.show();
            }
        } else if (v.getId() == intensityButton.getId()) {
            if (dialog == null) {
                final CharSequence[] values = {"Low (every 12 min)", "Medium (every 3 min)", "High (every 20 sec)"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose intensity:")
                        .setItems(values, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                dialog.dismiss();
                                dialog = null;
                                setIntensity(intensities.get(values[which]));
                            }
                        });
                dialog = builder.create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        dialog = null;
                    }
                });
                dialog.show();
            }
        } else if (v.getId() == actionButton.getId()) {
            if (testRunner != null && !busy) {
                busy = true;
                if (!testRunner.isReady()) {
                    // Validation comes first: with no valid email or intensity, nothing is saved
                    // and the runner is not started.
                    if (validateInputs()) {
                        final String email = emailText.getText().toString();
                        // Not null, because validateInputs has just checked that the email is a
                        // key of accounts.
                        final TestAccount account = accounts.get(email);
                        final DeveloperConfig devConfig = AppConfig.instance.getNetworkConfig();
                        // Saved before starting, so setupViews restores these choices the next
                        // time the screen opens.
                        devConfig.setAtEmail(account.getEmail());
                        final int level = ((TestIntensity) intensityText.getTag()).getLevel();
                        devConfig.setAtIntensity(level);
                        testRunner.onEvent(account.getEmail(),
                                account.getPassword(),
                                account.getLowCode(),
                                account.getHighCode(), level);
                        // Old output is cleared before the new run so the log and list show only
                        // this run.
                        logField.setText("");
                        logAdapter.clear();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        actionButton.setBackgroundResource(R.drawable.skin_btn_red);
                        actionButton.setText(R.string.cancel);
                        chooseEmailButton.setEnabled(false);
                        intensityButton.setEnabled(false);
                        // Signals the runner to begin after it has been given its parameters
                        // through onEvent.
                        testRunner.onStarted();
                    }
                } else {
                    // Runner already running, so the same button cancels it and puts the controls
                    // back to the idle state.
                    testRunner.onStopped();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    actionButton.setBackgroundResource(R.drawable.skin_btn_green);
                    actionButton.setText(R.string.start);
                    chooseEmailButton.setEnabled(true);
                    intensityButton.setEnabled(true);
                }
                busy = false;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu item ids are shared across both views and checked in onContextItemSelected: 0
        // and 1 act on the text log, 2 and 3 on the list.
        if (v.getId() == logField.getId()) {
            menu.add(0, 0, 0, "Copy Log");
            menu.add(0, 1, 1, "Clear Log");
        } else if (v.getId() == logList.getId()) {
            menu.add(0, 2, 0, "Copy last 30 entries");
            menu.add(0, 3, 1, "Clear List");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            try {
                ProgramHelper.copyToClipboard(logField.getText().toString());
                Toast.makeText(this, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        } else if (item.getItemId() == 1) {
            logField.setText("");
        } else if (item.getItemId() == 3) {
            logAdapter.clear();
        } else if (item.getItemId() == 2) {
            // Joins the names of up to the first 30 list items, each followed by three newlines
            // plus one more between entries; with 2 items that is name1 and 4 newlines, then name2
            // and 4 newlines, and at the 30th item the loop stops before the extra newline.
            StringBuilder text = new StringBuilder();
            List<AnalyticsInfo> list = logAdapter.getItems();
            for (int i=0; i < list.size(); ++i) {
                text.append(String.format("%s\n\n\n", list.get(i).getName()));
                if (i + 1 == 30)
                    break;
                text.append("\n");
            }
            try {
                ProgramHelper.copyToClipboard(text.toString());
                Toast.makeText(this, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return true;
    }

    /**
     * Trims the email in the field itself, then shows a toast for the first failed check, in the
     * order empty email, unknown email, missing intensity, and returns false; it returns true only
     * when all three pass.
     */
    private boolean validateInputs() {
        boolean valid = true;

        emailText.setText(emailText.getText().toString().trim());

        if (TextUtils.isEmpty(emailText.getText().toString().trim())) {
            Toast.makeText(ProgramHelper.getContext(), "Email is empty. Please choose email before START.", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (!accounts.containsKey(emailText.getText().toString())) {
            Toast.makeText(ProgramHelper.getContext(), "Unknown email. Please choose email before START.", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (intensityText.getTag() == null) {
            Toast.makeText(ProgramHelper.getContext(), "Intensity is empty. Please choose intensity before START.", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    /**
     * Login details for one test account, plus the low and high codes passed to the runner with
     * its email and password.
     */
    private class TestAccount {
        private final String lowCode;
        private final String highCode;
        private final String email;
        private final String password;

        public TestAccount(String email, String password, String lowCode, String highCode) {
            this.lowCode = lowCode;
            this.highCode = highCode;
            this.email = email;
            this.password = password;
        }

        public String getLowCode() {
            return lowCode;
        }

        public String getHighCode() {
            return highCode;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Pairs the numeric level passed to the runner and saved in config (-1, 0 or 1 here) with the
     * label shown to the user.
     */
    private class TestIntensity {
        private final int level;
        private final String label;

        public TestIntensity(int value, String label) {
            this.level = value;
            this.label = label;
        }

        public int getLevel() {
            return level;
        }

        public String getLabel() {
            return label;
        }
    }
}
