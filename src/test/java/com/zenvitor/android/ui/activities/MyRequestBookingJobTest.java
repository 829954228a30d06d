package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The traveller's booking screen: the copy it keeps of her request, shown while the app is offline,
 * still leads to the host once the app is back online.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRequestBookingJobTest {
    @Test
    public void theKeptCopyShownOfflineOpensTheHostsProfileBackOnline() throws Exception {
        StandInSession session = StandInSession.start();
        String host = session.signedOut("bob@example.org", "secret1", "Bob");
        String me = session.signUp("ann@example.org", "secret1", "Ann");
        String bill = String.valueOf(TravelUsers.post(session, me, "TravelerSendRequestToHoster", "TravelUserId", me, "HostUserId", host,
                "going_to_country", "FR", "guest_count", "2", "arrival_date", "2030-05-01", "departure_date", "2030-05-04").get("bill_id"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityMyRequestBooking.class).putExtra("bill_id", bill);
        // Online, the screen loads the bill and keeps its copy.
        ActivityMyRequestBooking online = Robolectric.buildActivity(ActivityMyRequestBooking.class, open).setup().get();
        TextView guests = (TextView) online.findViewById(R.id.tv_guestnum_right);
        StandInSession.await(() -> "2".equals(guests.getText().toString()));

        // Offline (as the maintenance screen's offline button leaves the app), the screen shows the kept copy.
        ProgramHelper.getProgramController().setOfflineMode(true);
        ActivityMyRequestBooking kept = Robolectric.buildActivity(ActivityMyRequestBooking.class, open).setup().get();
        assertEquals("2", ((TextView) kept.findViewById(R.id.tv_guestnum_right)).getText().toString());
        // Back online (as the device session opening again leaves it), the host's picture opens his profile.
        ProgramHelper.getProgramController().setOfflineMode(false);
        Touch.tap(kept.findViewById(R.id.fl_img));
        Intent profile = shadowOf(kept).getNextStartedActivity();
        assertEquals(ActivityProfileFromAvartar.class.getName(), profile.getComponent().getClassName());
        assertEquals(host, profile.getStringExtra("user_id"));
        session.stop();
    }
}
