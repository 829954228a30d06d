package com.zenvitor.android.entities.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.common.help_classes.MyDate;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.ui.activities.ActivityProfileMe;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A birthday picked on a phone whose date differs from UTC's (ahead of UTC once its date has turned, behind it
 * before): the edit page shows that day again and a later save keeps it; her page, the settings' profile page and
 * Tom's view of her page show its sign, and, for a day picked next to today, her age by that day. Her phone's offset,
 * kept at her sign-up (she does not sign in again), gives the local time on her page and Tom's view, with the phone
 * at that zone and at UTC; Tom's, made on a UTC phone, is offset 0.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayZoneJobTest {
    final TimeZone zone = TimeZone.getDefault();
    final boolean ahead = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) >= 11;
    // A day whose sign a shift of one day towards UTC's date changes.
    final int day = ahead ? 20 : 19;
    final String sign = ahead ? "Taurus" : "Aries";
    StandInSession session;

    @Before
    public void start() throws Exception {
        // Fixed offsets, without a zone's past changes: UTC+14's date is not UTC's from 10:00 UTC, UTC-12's until 12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(ahead ? "Etc/GMT-14" : "Etc/GMT+12"));
        session = StandInSession.start();
    }

    @After
    public void stop() {
        session.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void pickedBirthdayKeepsItsDay() throws Exception {
        session.signedOut("tom@example.com", "secret1", "Tom");
        String mira = session.signUp("mira@example.com", "secret1", "Mira");
        Map<String, Object> base = AccountApi.section(session.standIn.account.userById(mira), "publicBase");
        ActivityProfileMe activity = profile();
        // On her edit page she picks her birthday and saves.
        pick(activity, 1990, 3, day);
        StandInSession.await(() -> base.get("birthday") != null);
        String kept = (String) base.get("birthday");
        // Her page and the settings' profile page show the sign of that day.
        StandInSession.await(() -> activity.getSupportFragmentManager().findFragmentByTag("ME") != null
                && sign.equals(((TextView) activity.findViewById(R.id.tv_horoscope_profileright)).getText().toString()));
        assertEquals(sign, ((TextView) horoscope().findViewById(R.id.txtValue)).getText().toString());
        // The edit page, opened again, shows that day; a save that changes only her occupation keeps the birthday.
        Touch.tap(activity.findViewById(R.id.iv_more_detail_other));
        StandInSession.await(() -> ChatJobBase.find(activity.findViewById(R.id.viewBirthDate), new MyDate(1990, 3, day).toDisplayString()) != null);
        input(activity, R.id.viewOccupation).setText("Sailor");
        Touch.tap(activity.findViewById(R.id.iv_save));
        StandInSession.await(() -> "Sailor".equals(base.get("occupation")));
        assertEquals(kept, base.get("birthday"));
        // Tom's view of her page shows the sign.
        session.signOut();
        session.signIn("tom@example.com", "secret1");
        TextView hers = view(mira, R.id.tv_horoscope_profileright);
        StandInSession.await(() -> hers.isShown() && sign.equals(hers.getText().toString()));
        // Back as Mira, she picks a birthday 32 years back, tomorrow's day ahead of UTC (kept as today's) or today's
        // behind it (kept as tomorrow's): her page, the settings' profile page and Tom's view show her age by that day.
        session.signOut();
        session.signIn("mira@example.com", "secret1");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, ahead ? 1 : 0);
        String age = ahead ? "31" : "32";
        ActivityProfileMe again = profile();
        pick(again, next.get(Calendar.YEAR) - 32, next.get(Calendar.MONTH), next.get(Calendar.DATE));
        StandInSession.await(() -> !kept.equals(base.get("birthday")));
        StandInSession.await(() -> again.getSupportFragmentManager().findFragmentByTag("ME") != null
                && age.equals(((TextView) again.findViewById(R.id.tv_age)).getText().toString()));
        assertEquals(age, ((TextView) horoscope().findViewById(R.id.txtAge)).getText().toString());
        session.signOut();
        session.signIn("tom@example.com", "secret1");
        TextView hersAge = view(mira, R.id.tv_age);
        StandInSession.await(() -> hersAge.isShown() && age.equals(hersAge.getText().toString()));
    }

    @Test
    public void herLocalTimeShowsAtHerKeptOffset() throws Exception {
        TimeZone phone = TimeZone.getDefault();
        long offset = phone.getOffset(System.currentTimeMillis()) / 1000;
        // Tom's phone is at UTC, whose offset 0 the app, taking it as its default, never sends.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        String tom = session.signedOut("tom@example.com", "secret1", "Tom");
        TimeZone.setDefault(phone);
        String mira = session.signUp("mira@example.com", "secret1", "Mira");
        Map<String, Object> base = AccountApi.section(session.standIn.account.userById(mira), "publicBase");
        // The app sends it and keeps the profile the stand-in answers.
        StandInSession.await(() -> Long.valueOf(offset).equals(base.get("timeZone")) && SessionManager.getCurrentAccount().getDetails().getTimeOffset() == offset);
        for (TimeZone at : new TimeZone[]{phone, TimeZone.getTimeZone("UTC")}) {
            TimeZone.setDefault(at);
            ActivityProfileMe activity = profile();
            StandInSession.await(() -> activity.getSupportFragmentManager().findFragmentByTag("ME") != null
                    && showsTimeAt(activity.findViewById(R.id.tv_localtime_profileright), offset));
        }
        // Tom signs in (his device session sends his offset; hers stays kept) and opens her page.
        session.signOut();
        session.signIn("tom@example.com", "secret1");
        for (TimeZone at : new TimeZone[]{TimeZone.getTimeZone("UTC"), phone}) {
            TimeZone.setDefault(at);
            TextView row = view(mira, R.id.tv_localtime_profileright);
            StandInSession.await(() -> row.isShown() && showsTimeAt(row, offset));
        }
        assertEquals(offset, base.get("timeZone"));
        // Mira, back on her phone, sees Tom's time at offset 0.
        session.signOut();
        session.signIn("mira@example.com", "secret1");
        TextView his = view(tom, R.id.tv_localtime_profileright);
        StandInSession.await(() -> his.isShown() && showsTimeAt(his, 0));
    }

    /** Whether the row shows, as the app writes it, the time at this offset now or a minute ago (the minute may turn after it was set). */
    public static boolean showsTimeAt(TextView row, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.is24HourFormat(RuntimeEnvironment.getApplication()) ? "HH:mm" : "h:mm a", Locale.getDefault());
        format.setTimeZone(new SimpleTimeZone((int) seconds * 1000, "kept"));
        long now = System.currentTimeMillis();
        String text = row.getText().toString();
        return text.equals(format.format(new Date(now))) || text.equals(format.format(new Date(now - 60000)));
    }

    private static ActivityProfileMe profile() throws Exception {
        ActivityProfileMe activity = Robolectric.buildActivity(ActivityProfileMe.class, new Intent(RuntimeEnvironment.getApplication(), ActivityProfileMe.class)
                .putExtra("Tag", ActivityNavigationSettings.class.getSimpleName())
                .putExtra("User", SessionManager.getCurrentAccount().getDetails().toString())).setup().get();
        StandInSession.settle();
        return activity;
    }

    /** On her edit page she picks the day and saves. */
    private static void pick(ActivityProfileMe activity, int year, int month, int day) throws Exception {
        Touch.tap(activity.findViewById(R.id.iv_more_detail_other));
        StandInSession.settle();
        Touch.tap(activity.findViewById(R.id.viewBirthDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        Touch.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        Touch.tap(activity.findViewById(R.id.iv_save));
    }

    /** The settings' profile page's row of age and sign. */
    private static View horoscope() {
        return Robolectric.buildActivity(ActivityNavigationSettings.class, new Intent(RuntimeEnvironment.getApplication(), ActivityNavigationSettings.class)
                .putExtra("currentTab", ActivityNavigationSettings.SettingsPage.PROFILE.getValue())).setup().get().findViewById(R.id.viewHoroscope);
    }

    /** A view of the user's page as the signed-in user sees it. */
    private static TextView view(String user, int id) {
        return Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityProfileFromAvartar.class).putExtra("user_id", user)).setup().get().findViewById(id);
    }

    private static EditText input(Activity activity, int row) {
        return (EditText) ((ViewGroup) activity.findViewById(row).findViewById(R.id.pnlValue)).getChildAt(0);
    }
}
