package com.zenvitor.android.entities.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Mira signs up on a phone at UTC+14, so the offset kept for her is 50400 s (each device session sends the phone's
 * offset, so she does not sign in again); with the phone at UTC+14 and at UTC, her page and Tom's view of her page
 * show the current time at that offset.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTimeJobTest {
    final TimeZone zone = TimeZone.getDefault();
    StandInSession session;

    @Before
    public void start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        session = StandInSession.start();
    }

    @After
    public void stop() {
        session.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void herLocalTimeShowsAtHerKeptOffset() throws Exception {
        session.signedOut("tom@example.com", "secret1", "Tom");
        String mira = session.signUp("mira@example.com", "secret1", "Mira");
        Map<String, Object> base = AccountApi.section(session.standIn.account.userById(mira), "publicBase");
        StandInSession.await(() -> Long.valueOf(50400).equals(base.get("timeZone")));
        herPage();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        herPage();
        // Tom signs in (his device session sends his offset; hers stays kept) and opens her page.
        session.signOut();
        session.signIn("tom@example.com", "secret1");
        tomsView(mira);
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        tomsView(mira);
        assertEquals(50400L, base.get("timeZone"));
    }

    private void herPage() throws Exception {
        ActivityProfileMe activity = Robolectric.buildActivity(ActivityProfileMe.class, new Intent(RuntimeEnvironment.getApplication(), ActivityProfileMe.class)
                .putExtra("Tag", ActivityNavigationSettings.class.getSimpleName())
                .putExtra("User", SessionManager.getCurrentAccount().getDetails().toString())).setup().get();
        StandInSession.await(() -> activity.getSupportFragmentManager().findFragmentByTag("ME") != null
                && showsTimeAt(activity.findViewById(R.id.tv_localtime_profileright), 50400));
    }

    private void tomsView(String mira) throws Exception {
        TextView row = Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityProfileFromAvartar.class).putExtra("user_id", mira)).setup().get().findViewById(R.id.tv_localtime_profileright);
        StandInSession.await(() -> row.isShown() && showsTimeAt(row, 50400));
    }

    /** Whether the row shows, as the app writes it, the time at this offset now or a minute ago (the minute may turn after it was set). */
    private static boolean showsTimeAt(TextView row, int seconds) {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.is24HourFormat(RuntimeEnvironment.getApplication()) ? "HH:mm" : "h:mm a", Locale.getDefault());
        format.setTimeZone(new SimpleTimeZone(seconds * 1000, "kept"));
        long now = System.currentTimeMillis();
        String text = row.getText().toString();
        return text.equals(format.format(new Date(now))) || text.equals(format.format(new Date(now - 60000)));
    }
}
