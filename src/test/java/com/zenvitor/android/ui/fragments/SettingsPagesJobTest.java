package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityPreferenceRootSettings;
import com.zenvitor.android.ui.activities.ActivityPreferenceUserSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesJobTest extends SettingsJobBase {
    @Test
    public void aboutAccountPasswordAndProfilePagesOpen() throws Exception {
        // Each page is opened on a fresh screen and closed before the next, so only one controller
        // is live at a time.
        assertTrue(open(SettingsPage.ABOUT).findViewById(R.id.viewRateIt).isShown());
        close();
        assertTrue(open(SettingsPage.ACCOUNT_MANAGEMENT).findViewById(R.id.viewDeleteAccount).isShown());
        close();
        assertTrue(open(SettingsPage.CHANGE_PASSWORD).findViewById(R.id.viewTypeOldPassword).isShown());
        close();
        assertTrue(open(SettingsPage.PROFILE).findViewById(R.id.viewAboutYou).isShown());
    }

    /** A profile save the stand-in can't be reached for says it failed. */
    @Test
    public void aFailedProfileSaveSaysSo() throws Exception {
        ActivityNavigationSettings edit = open(SettingsPage.EDIT_PROFILE);
        // The about-you row's editor is the first child of its pnlValue panel.
        EditText about = (EditText) ((ViewGroup) edit.findViewById(R.id.viewAboutYou).findViewById(R.id.pnlValue)).getChildAt(0);
        about.setText("Sailing");
        session.standIn.stop();
        Touch.tap(edit.findViewById(R.id.btnSave));
        // The wait ends on either outcome, a toast or the PROFILE fragment being back, so the
        // assertion below sees whatever the save produced.
        StandInSession.await(() -> ShadowToast.getTextOfLatestToast() != null || edit.getSupportFragmentManager().findFragmentByTag("PROFILE") != null);
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A notifications switch changed by touch is kept: the stand-in holds it and the page shows it so again. It stands
     * on its label's row, under its own section's title.
     */
    @Test
    public void aNotificationSwitchChangedIsKept() throws Exception {
        ActivityNavigationSettings page = open(SettingsPage.NOTIFICATIONS);
        CompoundButton tips = tipsSwitch(page);
        assertEquals("Email subscriptions", titleAbove(page, tips));
        // The expected values come from the state before the tap: true expects the server to hold
        // "0", and false expects "1".
        boolean was = tips.isChecked();
        Touch.tap(tips);
        close();
        StandInSession.await(() -> String.valueOf(was ? 0 : 1).equals(String.valueOf(AccountApi.section(user, "privateBase").get("notifyEmailTips"))));
        assertEquals(!was, tipsSwitch(open(SettingsPage.NOTIFICATIONS)).isChecked());
    }

    /**
     * The switch is the first child of the pnlValue panel in the useful-tips row.
     */
    private static CompoundButton tipsSwitch(Activity settings) {
        return (CompoundButton) ((ViewGroup) settings.findViewById(R.id.viewUsefulTips).findViewById(R.id.pnlValue)).getChildAt(0);
    }

    /** The page's section title nearest above the switch's label, once the label is seen on the switch's row. */
    private static String titleAbove(Activity settings, CompoundButton toggle) {
        int[] label = new int[2], at = new int[2];
        View text = settings.findViewById(R.id.viewUsefulTips).findViewById(R.id.txtHeader);
        text.getLocationInWindow(label);
        toggle.getLocationInWindow(at);
        // The label's vertical middle must fall inside the switch's row: a label top of 200 with
        // height 40 gives 220, which must lie between the switch's top and its top plus its
        // height.
        int middle = label[1] + text.getHeight() / 2;
        assertTrue(middle + " outside the switch's row", at[1] <= middle && middle <= at[1] + toggle.getHeight());
        String nearest = null;
        // Among the four titles, the one kept is the title with the greatest top that is still
        // above the label's top. With tops 100, 400 and 700 and a label at 500, the result is 400.
        // If no title is above the label, the result is null.
        int best = Integer.MIN_VALUE;
        for (String title : new String[]{"Do not disturb settings", "Email subscriptions", "New messages notifications", "Sounds"}) {
            ChatJobBase.find(settings.getWindow().getDecorView(), title).getLocationInWindow(at);
            if (at[1] < label[1] && at[1] > best) {
                best = at[1];
                nearest = title;
            }
        }
        return nearest;
    }

    /**
     * User settings (the hidden area: the settings header's event 2, the device id as password) reads
     * Invisible mode as saved, also after visits to the trust page: off, on once saved on (also when the
     * settings screen sent it to the stand-in), and off once saved off again.
     */
    @Test
    public void invisibleModeReadsAsSavedAfterTheTrustPage() throws Exception {
        // A visit to the trust page comes before each reading of invisible mode, as the test's
        // title requires.
        open(SettingsPage.TRUST_AND_CONFIRMATION);
        close();
        PreferenceActivity page = userSettings(hiddenRoot());
        assertEquals(false, invisible(page));
        tapRow(page, "Invisible mode");
        // Back must be consumed, and it queues the root preference activity that the next line
        // builds.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Activity root = Robolectric.buildActivity(ActivityPreferenceRootSettings.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(true, invisible(userSettings(root)));
        // Back to the settings screen, which sends the profile when it stops
        close();
        // Back on the root screen queues the settings screen. That screen is built and closed at
        // once, so its stop sends the profile.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller = Robolectric.buildActivity(ActivityNavigationSettings.class, shadowOf(root).getNextStartedActivity()).setup();
        close();
        // Invisible mode lands in the publicBase section and is compared as the text "1".
        StandInSession.await(() -> "1".equals(String.valueOf(AccountApi.section(user, "publicBase").get("invisibleMode"))));
        open(SettingsPage.TRUST_AND_CONFIRMATION);
        close();
        PreferenceActivity again = userSettings(hiddenRoot());
        assertEquals(true, invisible(again));
        tapRow(again, "Invisible mode");
        assertTrue(again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Saved off again, the user settings reached from the newly queued root must read false.
        assertEquals(false, invisible(userSettings(Robolectric.buildActivity(ActivityPreferenceRootSettings.class,
                shadowOf(again).getNextStartedActivity()).setup().get())));
    }

    private Activity hiddenRoot() throws Exception {
        ActivityNavigationSettings settings = open(SettingsPage.NEW_SETTINGS);
        // Five taps on the header bring up the dialog that is read below.
        for (int i = 0; i < 5; i++)
            Touch.tap(settings.findViewById(R.id.txtHeader));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The device id from SessionManager is typed into the dialog's first text field.
        ChatJobBase.first(dialog, EditText.class).setText(SessionManager.getDeviceId());
        Touch.tap(dialog, "Ok");
        // The root preference activity is built from the intent the settings screen queued once Ok
        // was tapped.
        return Robolectric.buildActivity(ActivityPreferenceRootSettings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the "User settings" row on the given screen and builds the activity that tap queued.
     */
    private static PreferenceActivity userSettings(Activity root) {
        tapRow(root, "User settings");
        return Robolectric.buildActivity(ActivityPreferenceUserSettings.class, shadowOf(root).getNextStartedActivity()).setup().get();
    }

    /** Taps the preference list's row that shows this title; the list clicks it once its pressed state ends. */
    private static void tapRow(Activity screen, String title) {
        View row = ChatJobBase.find(screen.getWindow().getDecorView(), title);
        // The loop climbs from the title's text view to the row that is a direct child of the
        // ListView, since the list reacts to taps on its own child rows.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        Touch.tap(row);
        // Advancing the main looper one second runs that delayed click before the caller reads the
        // next started activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * findPreference on PreferenceActivity is deprecated, which is why the warning is suppressed
     * for this read of the switch preference.
     */
    @SuppressWarnings("deprecation")
    private static boolean invisible(PreferenceActivity page) {
        return ((TwoStatePreference) page.findPreference("switchInvisibleMode")).isChecked();
    }
}
