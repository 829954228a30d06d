/*
 * Runs the About page's connection test through its screens and checks the printed results against
 * the figures the controller keeps. The test taps the location-server row, waits for the start
 * button, starts the run and confirms it, then waits until the file-storage text mentions a
 * download. That mention is taken as the sign that the run has finished.
 */
package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.ServerSpeedTest;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The connection test, opened from About's location-server row: every line of the central,
 * session and chat servers and the file downloads counts 3 valid runs of 3 against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTestJobTest extends SettingsJobBase {
    @Test
    public void locationServerRowOpensTheTestAndEveryServerAnswers() throws Exception {
        ActivityNavigationSettings settings = open(SettingsPage.ABOUT);
        Touch.tap(settings.findViewById(R.id.viewConnectServer));
        StandInSession.await(() -> settings.findViewById(R.id.btnStartTest) != null);
        Touch.tap(settings.findViewById(R.id.btnStartTest));
        // The positive button of the latest alert dialog confirms the start; without this tap no
        // run begins and the wait for the download text never ends.
        Touch.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        TextView file = settings.findViewById(R.id.txtFileStorageInfo);
        StandInSession.await(() -> file.getText().toString().contains("download"));

        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // "Valid: 3/3", even one at the text's end: "a Valid: 3/3" gives ["a ", ""], which counts
        // as 1.
        for (int id : new int[]{R.id.txtCentralInfo, R.id.txtSessionInfo, R.id.txtChatInfo})
            assertEquals(3, ((TextView) settings.findViewById(id)).getText().toString().split("Valid: 3/3", -1).length - 1);
        // The Central block prints the figures measured for the central server, not another server's.
        String central = ((TextView) settings.findViewById(R.id.txtCentralInfo)).getText().toString();
        ServerSpeedTest.TestResult small = ProgramController.sessionStates.get(ServerSpeedTest.TestCase.CENTRAL_SERVER_SMALL);
        ServerSpeedTest.TestResult medium = ProgramController.sessionStates.get(ServerSpeedTest.TestCase.CENTRAL_SERVER_MEDIUM);
        // The space after each average pins the whole number, so an average of 12 does not match a
        // printed 123; the text itself is the failure message.
        assertTrue(central, central.contains("\n10 Kb data (Avg.): " + small.getAverageTime() + " ") && central.contains("\n100 Kb data (Avg.): " + medium.getAverageTime() + " "));
        // (?s) lets .* cross newlines, and each download line must end with digits, two tabs and
        // "Valid: 3/3".
        assertTrue(file.getText().toString().matches("(?s)100 Kb file download: \\d+ \t\tValid: 3/3\n.*1 Mb file download: \\d+ \t\tValid: 3/3\n.*"));
    }
}
