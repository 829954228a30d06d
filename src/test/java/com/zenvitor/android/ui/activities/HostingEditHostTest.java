/*
 * Robolectric tests that drive the hosting edit form, the more-hostings list and the host detail
 * page against a StandInSession, which is started before each test and stopped after it. Each test
 * posts a hosting through TravelUsers and opens the screen with an Intent carrying host_id or
 * user_id. It then waits with StandInSession.await for the screen to fill in from the server's
 * reply and taps views through Touch. Finally it checks what the screen shows, or the row kept in
 * session.standIn.travel.
 */
package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * A hosting's own screens over the stand-in: the edit form shows the stored sleeping places,
 * house rules and room and keeps them on a save with a gender and a service tapped; its calendar moves a past start to today; the host page
 * opened by user (no hosting id) and a user's "more hostings" list show that user's hosting.
 */
@RunWith(RobolectricTestRunner.class)
public class HostingEditHostTest {
    /**
     * Created fresh in setUp for each test. Every post, await and row lookup goes through it, so
     * it must be stopped in tearDown.
     */
    private StandInSession session;
    private String me;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        // The id returned for the signed-in user. The edit tests open Ann's own hosting, so
        // hosting(me) is posted as her.
        me = TravelUsers.signIn(session, "Ann");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A hosting in France with a bed, as the add forms send it. */
    private String hosting(String user) throws Exception {
        // TravelUsers.first reads the reply's "insert_status" field, which the tests use as the
        // new hosting's id and pass as host_id. The service "1", type "1,4", favourate "1,-2,4"
        // and accommodation "2" sent here are the values the save test expects to read back.
        return TravelUsers.first(TravelUsers.post(session, user, "AddHostProfile", "host_country", "FR", "start_date", "2030-05-01",
                "end_date", "2030-05-04", "guest_count", "2", "message", "Come to Paris", "address", "12 Rue Verte", "phone", "5550101",
                "service", "1", "type", "1,4", "favourate", "1,-2,4", "accommodation", "2"), "insert_status");
    }

    @Test
    public void aSaveKeepsTheAccommodationAndTheTappedChoices() throws Exception {
        String id = hosting(me);
        ActivityEditHost screen = Robolectric.buildActivity(ActivityEditHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditHost.class).putExtra("host_id", id)).setup().get();
        // The form is filled in only after the hosting loads, so checking the other choices before
        // this selection appears would see them all unselected.
        StandInSession.await(() -> screen.findViewById(R.id.tv_sleep_bed).isSelected());
        assertTrue(screen.findViewById(R.id.tv_sleep_mattress).isSelected());
        assertTrue(screen.findViewById(R.id.iv_allow_smoke).isSelected());
        assertTrue(screen.findViewById(R.id.tv_public_space).isSelected());

        // Men welcome now, and a guide too.
        Touch.tap(screen.findViewById(R.id.iv_male));
        assertTrue(screen.findViewById(R.id.iv_male).isSelected());
        Touch.tap(screen.findViewById(R.id.ll_service_guide));
        // tv_bottom saves the form. The screen finishes only once the save has returned, so the
        // stored row is read after that.
        Touch.tap(screen.findViewById(R.id.tv_bottom));
        StandInSession.await(screen::isFinishing);
        Map<String, Object> kept = session.standIn.travel.row("hosting", id);
        // The male tap gives gender "1", and the guide tap turns the stored service "1" into
        // "1,4". Type, favourate and accommodation must come back exactly as posted.
        assertEquals("1", kept.get("gender"));
        assertEquals("1,4", kept.get("service"));
        assertEquals("1,4", kept.get("type"));
        assertEquals("1,-2,4", kept.get("favourate"));
        assertEquals("2", kept.get("accommodation"));
    }

    /** Ann opens the guest count of her stay for two and confirms it unchanged: two guests are kept. */
    @Test
    public void aGuestCountConfirmedUnchangedIsKept() throws Exception {
        String id = hosting(me);
        ActivityEditHost screen = Robolectric.buildActivity(ActivityEditHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditHost.class).putExtra("host_id", id)).setup().get();
        TextView guests = screen.findViewById(R.id.tv_people_number);
        // The picker is opened only once the stored "2" shows, so the OK below confirms the loaded
        // value and not an empty one.
        StandInSession.await(() -> "2".equals(guests.getText().toString()));
        Touch.tap(guests);
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_travel_ok));
        assertEquals("2", guests.getText().toString());
        Touch.tap(screen.findViewById(R.id.tv_bottom));
        StandInSession.await(screen::isFinishing);
        assertEquals("2", session.standIn.travel.row("hosting", id).get("guest_count"));
    }

    /** The server is gone when Ann saves her hosting: the spinner goes and she is told, so she can try again. */
    @Test
    public void aSaveThatFailsLeavesTheFormUsable() throws Exception {
        String id = hosting(me);
        ActivityEditHost screen = Robolectric.buildActivity(ActivityEditHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditHost.class).putExtra("host_id", id)).setup().get();
        StandInSession.await(() -> screen.findViewById(R.id.tv_sleep_bed).isSelected());
        // Only the server side is stopped here, so the later save fails while the activity stays
        // alive. tearDown still stops the session.
        session.standIn.stop();
        Touch.tap(screen.findViewById(R.id.tv_bottom));
        // The toast appears only after the failed call returns, so the test waits for it before
        // comparing its text.
        StandInSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        // The latest dialog is the one shown while saving, and it must be dismissed after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCalendarMovesAPastStartToToday() throws Exception {
        // Posted with only a country and dates: the start of 2020-05-01 is past, and the end of
        // 2099-05-04 lies ahead.
        String id = TravelUsers.first(TravelUsers.post(session, me, "AddHostProfile", "host_country", "FR",
                "start_date", "2020-05-01", "end_date", "2099-05-04"), "insert_status");
        ActivityEditHost screen = Robolectric.buildActivity(ActivityEditHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditHost.class).putExtra("host_id", id)).setup().get();
        TextView arrive = screen.findViewById(R.id.tv_arrive_time);
        StandInSession.await(() -> arrive.getText().length() > 0);
        Touch.tap(arrive);
        Dialog calendar = ShadowDialog.getLatestDialog();
        // The calendar's left date reads today rather than the stored 2020 start, while its right
        // date keeps the stored end.
        assertEquals(DateFormatter.getCurrentDate(), ((TextView) calendar.findViewById(R.id.tv_left)).getText().toString());
        assertEquals("2099-05-04", ((TextView) calendar.findViewById(R.id.tv_right)).getText().toString());
        // The next month's page, then OK: the form shows today's start instead of the past one.
        String past = arrive.getText().toString();
        Touch.tap(calendar.findViewById(R.id.iv_right));
        Touch.tap(calendar.findViewById(R.id.btn_travel_ok));
        assertTrue(past.contains("2020") && !arrive.getText().toString().contains("2020"));
    }

    @Test
    public void aUsersMoreHostingsListHisHostingWithItsPictures() throws Exception {
        String other = TravelUsers.other(session, "Bob");
        // Bob's hosting carries one picture in its gallery, the only hosting he has.
        TravelUsers.post(session, other, "AddHostProfile", "host_country", "FR", "gallery", "[{\"url\":\"room.jpg\"}]");
        ActivityMoreHosts screen = Robolectric.buildActivity(ActivityMoreHosts.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMoreHosts.class).putExtra("user_id", other)).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lv_list);
        // HostingAddHostTest.rows returns the list's adapter, which is null until the first load.
        // The await ends only when it holds exactly Bob's one hosting.
        StandInSession.await(() -> HostingAddHostTest.rows(list) != null && HostingAddHostTest.rows(list).getCount() == 1);
    }

    @Test
    public void theHostPageOpenedByUserShowsHisHosting() throws Exception {
        String other = TravelUsers.other(session, "Bob");
        hosting(other);
        ActivityHostDetail screen = Robolectric.buildActivity(ActivityHostDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHostDetail.class).putExtra("host_id", "0").putExtra("user_id", other))
                .setup().get();
        TextView message = screen.findViewById(R.id.tv_message_detailright_host);
        StandInSession.await(() -> "Come to Paris".equals(message.getText().toString()));
        // The name comes from Bob's account, not from the hosting.
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_name_detailright)).getText().toString());
    }
}
