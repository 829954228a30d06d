package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.ui.custom.pin_entry.PinEntryView;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Phone verification from the Trust & confirmation settings page: the number goes to the account
 * server, whose code (on the stand-in's console in place of an SMS) is typed back; twice in a run.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Verifies the number through ActivityVerifyPhone, with the code the stand-in printed. */
    public static void verify(StandInSession session, Intent start, String number) throws Exception {
        // setup() takes the activity through create, start and resume, so its layout can be
        // searched at once.
        ActivityVerifyPhone activity = Robolectric.buildActivity(ActivityVerifyPhone.class, start).setup().get();
        // The code field is looked up again inside the condition, so the wait ends only once that
        // view exists.
        StandInSession.await(() -> activity.findViewById(R.id.txtPhoneCode) != null);
        ((EditText) activity.findViewById(R.id.txtPhoneCode)).setText("1");
        ((EditText) activity.findViewById(R.id.txtPhoneNumber)).setText(number);
        // Idles the main looper by one second of clock time, so work posted while the two fields
        // were filled runs before Continue is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Touch.tap(activity.findViewById(R.id.btnContinue));
        // Continue opens a confirmation dialog; if none were shown, confirm would be null and the
        // next line would throw.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        String id = SessionManager.getCurrentAccount().getId();
        StandInSession.await(() -> activity.findViewById(R.id.etxtSmsCode) != null && session.standIn.verify.code(id) != null);
        ((PinEntryView) activity.findViewById(R.id.etxtSmsCode)).setText(session.standIn.verify.code(id));
        StandInSession.await(() -> activity.findViewById(R.id.btnFinish) != null);
        assertEquals(activity.getString(R.string.successfully_verified), ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString());
        // The stored phone is the country code joined to the number: "1" + "2025550143" gives
        // "12025550143".
        assertEquals("1" + number, session.standIn.verify.phone(id));
        Touch.tap(activity.findViewById(R.id.btnFinish));
    }

    @Test
    public void phoneIsVerifiedWithTheCodeTheServerMadeTwice() throws Exception {
        session.signUp("ann@example.com", "secret1", "Ann");
        // The currentTab extra takes the SettingsPage value, which makes the activity open on that
        // page.
        ActivityNavigationSettings settings = Robolectric.buildActivity(ActivityNavigationSettings.class,
                new Intent().putExtra("currentTab", ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION.getValue())).setup().get();
        StandInSession.await(() -> settings.findViewById(R.id.viewPhone) != null);
        // Searching inside viewPhone picks that row's btnProvide rather than any other view with
        // the same id.
        Touch.tap(settings.findViewById(R.id.viewPhone).findViewById(R.id.btnProvide));
        // Robolectric records started activities instead of running them, so this intent is
        // launched by hand in verify.
        Intent start = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityVerifyPhone.class.getName(), start.getComponent().getClassName());

        verify(session, start, "2025550143");
        assertEquals(1L, ((Number) AccountApi.section(session.standIn.account.userByEmail("ann@example.com"), "privateBase").get("phoneState")).longValue());
        // The second run builds its own intent to ActivityVerifyPhone, so an account that is
        // already verified goes through the same flow again.
        verify(session, new Intent(settings, ActivityVerifyPhone.class), "2025550178");
    }
}
