/*
 * Shows a connection test screen: device and configured server labels, then per-server latency and
 * transfer timings produced by ServerSpeedTest. The start button opens an info dialog whose OK
 * handler hides the button, shows an animated progress panel, keeps the screen on, stamps
 * ProgramController.deviceName with the start time and runs the test on the shared executor. The
 * result callback restores the controls and then either shows the result map and caches it in
 * ProgramController.sessionStates, or, after a back press, notifies the listener. Test state lives
 * in static fields (ServerSpeedTest.running, sessionStates, deviceName), so onResume rebuilds the
 * view from them and onPause cancels any running test.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.LiveStatusLabels;
import com.zenvitor.android.help_classes.ServerSpeedTest;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class FragmentTestConnectionSettings extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
	/**
	 * Kept from onCreateView, where it inflates the layout.
	 */
	private LayoutInflater inflater;
	/**
	 * Receives onEvent(this, 0, null) when the user leaves the screen, either directly from the
	 * back button or from the result callback after a cancelled test.
	 */
	private IEventListener listener;
	private View backButton;
	/**
	 * Set when back is pressed during a running test; the result callback reads it to choose
	 * between leaving the screen and showing stats.
	 */
	private boolean testCancelled;
	private TextView deviceInfoView;
	private TextView serverInfoView;
	private TextView centralInfoView;
	private TextView sessionInfoView;
	private TextView chatInfoView;
	private TextView fileStorageInfoView;
	private TextView testConnectionInfoView;
	private View startTestButton;
	private View progressPanel;
	private ControlSpriteAnimator progressAnimator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return this.inflater.inflate(R.layout.fragment_testconnectionsettings, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first, because setupTexts attaches click listeners to the buttons it
		// looks up.
		findViews();
		setupTexts();
	}
	
	@Override
	public void onEvent(Object sender, int eventCode, Object data) {}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Show Test Connections");

		// A new visit starts without a pending cancel, so a stale flag cannot make the next result
		// close the screen.
		testCancelled = false;

		// Restores the UI of a test still running from an earlier visit: progress panel and
		// keep-screen-on while running, start button otherwise.
		startTestButton.setVisibility(ServerSpeedTest.running ? View.GONE : View.VISIBLE);
        progressPanel.setVisibility(ServerSpeedTest.running ? View.VISIBLE : View.GONE);
        if (ServerSpeedTest.running){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressAnimator.startAnimation();
        }

        // Shows the last completed results cached by the result callback, so they survive leaving
        // and reopening the screen.
        if (ProgramController.sessionStates != null){
            showConnectionStats(ProgramController.sessionStates);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        // Cleared unconditionally, since the flag belongs to the window and would otherwise
        // outlive this screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (ServerSpeedTest.running){
            // Leaving the screen cancels a running test and resets the start-time label, which
            // setupTexts and showConnectionStats display, to the unknown string.
            ServerSpeedTest.cancel();
            ProgramController.deviceName = ProgramHelper.getString(R.string.unknown);
        }
	}

	@Override
	public void setEventListener(IEventListener _eventListener) {
		listener = _eventListener;
	}
	
	private void findViews(){
		// Views are looked up through getView(), so this needs onViewCreated to have run; every
		// later method relies on these fields being set.
		backButton = getView().findViewById(R.id.btnBack);
        startTestButton = getView().findViewById(R.id.btnStartTest);
        deviceInfoView = (TextView) getView().findViewById(R.id.txtDeviceInfo);
        serverInfoView = (TextView) getView().findViewById(R.id.txtServerInfo);
        centralInfoView = (TextView) getView().findViewById(R.id.txtCentralInfo);
        sessionInfoView = (TextView) getView().findViewById(R.id.txtSessionInfo);
        chatInfoView = (TextView) getView().findViewById(R.id.txtChatInfo);
        fileStorageInfoView = (TextView) getView().findViewById(R.id.txtFileStorageInfo);
		testConnectionInfoView = (TextView) getView().findViewById(R.id.txtTestConnectionInfo);
        // The progress panel id and its background come from the common module's R class, not the
        // app's.
        progressPanel = getView().findViewById(com.zenvitor.android.common.R.id.pnlProgress);
        progressPanel.setBackgroundResource(com.zenvitor.android.common.R.drawable.skin_back_white_transparency);
        // Hidden by default; onResume and the dialog handler show it when a test runs.
        progressPanel.setVisibility(View.GONE);
        progressAnimator = (ControlSpriteAnimator)progressPanel.findViewById(R.id.progress);
        progressAnimator.setProgressStyle(LoadingStyle.createDefault());
	}
    
	private void setupTexts(){
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.test_connection));
        backButton.setOnClickListener(this);
        startTestButton.setOnClickListener(this);

        // Device model and OS version, the label for the active config version, and the start time
        // of the last test or the unknown string after a cancel.
        deviceInfoView.setText(String.format("Device: %s\nOS Version: %s", My.Device.getDeviceModel(), My.Device.getOsVersion()));
        serverInfoView.setText(String.format("Server: %s",  LiveStatusLabels.getLabel(AppConfig.instance.getConfigVersion())));
        testConnectionInfoView.setText(String.format("Internet Connection: WiFi\nStart test: %s", ProgramController.deviceName));
	}
	
	@Override
	public int getFragmentType() {
		return ActivityNavigationSettings.SettingsPage.TEST_CONNECTION.getValue();
	}
	
	@Override
	public void onResult(Object data) {}

    @Override
    public void onClick(View v) {
        // During a test, back first cancels it and leaving is deferred to the result callback,
        // which sees testCancelled; otherwise the listener is told at once.
        if (v.getId() == backButton.getId()) {
            if (ServerSpeedTest.running) {
                ServerSpeedTest.cancel();
                testCancelled = true;
            }
            else if (listener != null) {
                listener.onEvent(this, 0, null);
            }
		} else if (v.getId() == startTestButton.getId()){
            startConnectionTest();
        }
    }

    private void startConnectionTest(){
        // Ignored while a test runs, so a second tap cannot start a parallel test.
        if (ServerSpeedTest.running){
            return;
        }

        final Activity activity = getActivity();

        // Without an attached activity there is no dialog host or window to flag, so nothing
        // happens.
        if (activity != null) {
            // The test starts only from the OK handler below, after the user has seen the
            // explanation text.
            Dialogs.showDialog(
                    activity, ProgramHelper.getString(R.string.information),
                    ProgramHelper.getString(R.string.about_test_connection),
                    ProgramHelper.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            startTestButton.setVisibility(View.GONE);
                            progressPanel.setVisibility(View.VISIBLE);
                            progressAnimator.startAnimation();
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            // Millisecond-precision timestamp shown after "Start test:"; it stays
                            // until onPause or a cancel replaces it with the unknown string.
                            ProgramController.deviceName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());

                            // The returned object is executed on ThreadPools.executor with
                            // argument 0; the listener below receives a map of results keyed by
                            // test case.
                            ServerSpeedTest.startTest(getProfile(), new ServerSpeedTest.ResultListener() {
                                @Override
                                public void onResult(Map<ServerSpeedTest.TestCase, ServerSpeedTest.TestResult> result) {
                                    // Controls are restored in every outcome: cancelled, null
                                    // result or complete.
                                    startTestButton.setVisibility(View.VISIBLE);
                                    progressPanel.setVisibility(View.GONE);

                                    // A back press during the test means the user wants to leave,
                                    // so the label is reset and the listener notified instead of
                                    // showing results.
                                    if (testCancelled) {
                                        ProgramController.deviceName = ProgramHelper.getString(R.string.unknown);
                                        if (listener != null) {
                                            listener.onEvent(FragmentTestConnectionSettings.this, 0, null);
                                        }
                                    } else if (result != null) {
                                        // Cached only for a non-null result, so a null result
                                        // keeps the previous stats for onResume.
                                        showConnectionStats(result);
                                        ProgramController.sessionStates = result;
                                    }
                                    // Uses the captured activity rather than getActivity(), so the
                                    // flag is cleared on the same window that set it.
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            }).executeOnExecutor(ThreadPools.executor, 0);
                        }
                    }, null, null, "Cancel", null);
        }
    }

    /**
     * Fills the four server text views from the result map, one line per test case with average
     * time and valid/total counts; every case looked up here must be present in the map.
     */
    private void showConnectionStats(Map<ServerSpeedTest.TestCase, ServerSpeedTest.TestResult> result){
        testConnectionInfoView.setText(String.format("Internet Connection: WiFi\nStart test: %s", ProgramController.deviceName));

        // Central
        String centralInfo = "";
        // Each server group reads the same three cases: EMPTY shown as latency, SMALL as 10 Kb,
        // MEDIUM as 100 Kb.
        ServerSpeedTest.TestResult testTmp = result.get(ServerSpeedTest.TestCase.CENTRAL_SERVER_EMPTY);
        centralInfo += String.format(
                "Latency (Avg.): %s \t\tValid: %s/%s\n",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        testTmp = result.get(ServerSpeedTest.TestCase.CENTRAL_SERVER_SMALL);
        centralInfo += String.format(
                "10 Kb data (Avg.): %s \t\tValid: %s/%s\n",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        testTmp = result.get(ServerSpeedTest.TestCase.CENTRAL_SERVER_MEDIUM);
        centralInfo +=  String.format(
                "100 Kb data (Avg.): %s \t\tValid: %s/%s",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        centralInfoView.setText(centralInfo);

        // Session
        String sessionInfo = "";
        testTmp = result.get(ServerSpeedTest.TestCase.SESSION_SERVER_EMPTY);
        sessionInfo += String.format(
                "Latency (Avg.): %s \t\tValid: %s/%s\n",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        testTmp = result.get(ServerSpeedTest.TestCase.SESSION_SERVER_SMALL);
        sessionInfo += String.format(
                "10 Kb data (Avg.): %s \t\tValid: %s/%s\n",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        testTmp = result.get(ServerSpeedTest.TestCase.SESSION_SERVER_MEDIUM);
        sessionInfo +=  String.format(
                "100 Kb data (Avg.): %s \t\tValid: %s/%s",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        sessionInfoView.setText(sessionInfo);

        // Chat
        String chatInfo = "";
        testTmp = result.get(ServerSpeedTest.TestCase.CHAT_SERVER_EMPTY);
        chatInfo += String.format(
                "Latency (Avg.): %s \t\tValid: %s/%s\n",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        testTmp = result.get(ServerSpeedTest.TestCase.CHAT_SERVER_SMALL);
        chatInfo += String.format(
                "10 Kb data (Avg.): %s \t\tValid: %s/%s\n",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        testTmp = result.get(ServerSpeedTest.TestCase.CHAT_SERVER_MEDIUM);
        chatInfo += String.format(
                "100 Kb data (Avg.): %s \t\tValid: %s/%s",
                testTmp.getAverageTime(), testTmp.getValidCount(), testTmp.getTotalCount());
        chatInfoView.setText(chatInfo);

        // File storage
        String fileInfo = "";

        // Download and upload results are read in pairs so the speed line can show both directions
        // side by side.
        ServerSpeedTest.TestResult testRSmall = result.get(ServerSpeedTest.TestCase.DOWNLOAD_FILE_SMALL);
        ServerSpeedTest.TestResult testWSmall = result.get(ServerSpeedTest.TestCase.UPLOAD_FILE_SMALL);

        fileInfo += String.format(
                "100 Kb file download: %s \t\tValid: %s/%s\n",
                testRSmall.getAverageTime(), testRSmall.getValidCount(), testRSmall.getTotalCount());

        fileInfo += String.format(
                "100 Kb file upload: %s \t\tValid: %s/%s\n",
                testWSmall.getAverageTime(), testWSmall.getValidCount(), testWSmall.getTotalCount());

        // Speed in Kb/s is the size in Kb divided by the average time converted from milliseconds
        // to seconds; an average of 500 gives 100 / 0.5 = 200 Kb/s, and an average of 0 yields
        // Infinity from float division rather than an exception.
        fileInfo += String.format(
                "100 Kb file speed: %s Kb/s /%s Kb/s\n\n",
                100f / ((testRSmall.getAverageTime() / 1000f)),
                100f / (testWSmall.getAverageTime()/1000f));

        ServerSpeedTest.TestResult testRMedium = result.get(ServerSpeedTest.TestCase.DOWNLOAD_FILE_MEDIUM);
        ServerSpeedTest.TestResult testWMedium = result.get(ServerSpeedTest.TestCase.UPLOAD_FILE_MEDIUM);

        fileInfo += String.format(
                "1 Mb file download: %s \t\tValid: %s/%s\n",
                testRMedium.getAverageTime(), testRMedium.getValidCount(), testRMedium.getTotalCount());

        fileInfo += String.format(
                "1 Mb file upload: %s \t\tValid: %s/%s\n",
                testWMedium.getAverageTime(), testWMedium.getValidCount(), testWMedium.getTotalCount());

        // The 1 Mb case counts 1024 Kb, so an average of 2000 gives 1024 / 2.0 = 512 Kb/s.
        fileInfo += String.format(
                "1 Mb file speed: %s Kb/s /%s Kb/s",
                1024f / ((testRMedium.getAverageTime() / 1000f)),
                1024f / (testWMedium.getAverageTime()/1000f));


        fileStorageInfoView.setText(fileInfo);
    }
}
