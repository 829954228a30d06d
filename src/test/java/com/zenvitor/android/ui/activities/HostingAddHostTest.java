/*
 * Drives the app's hosting screens under Robolectric against a StandIn server that each test
 * starts. The screens covered are the add-host form, the manage list, the archive and a stay's
 * on/off screen. setUp signs a user in. Each test then acts on real views through Touch taps or
 * hand-built MotionEvent runs, and waits with StandInSession.await or settle for the server's
 * reply. It checks either the server's stored rows or what the views show. Several tests stop the
 * server first, to see how a screen recovers or ends its spinner after a failed load.
 */
package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.bean.ManageHostingBean;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.standin.StandIn;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Offering a stay: the host plan form, as FragmentManageHost opens it, sends AddHostProfile with
 * the place, dates and contact the user entered; the stand-in keeps it and the hosting list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostingAddHostTest {
    /**
     * A fresh session is made in setUp and stopped in tearDown; its standIn holds the tables that
     * the assertions query.
     */
    private StandInSession session;
    /**
     * The user id returned by signIn; tests pick out hosting rows whose user_id equals it.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        // signIn is handed the session started just above, so the order of these two lines
        // matters.
        me = TravelUsers.signIn(session, "Ann");
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that stopped session.standIn themselves partway
        // through.
        session.stop();
    }

    /**
     * Builds the form, taps the address field and checks that the tap asked ActivitySearch for a
     * result. It then feeds back a chosen location, so callers start with the place already set
     * and only need the address and phone.
     */
    private ActivityAddHost openFormAndPickFrance() throws Exception {
        ActivityAddHost activity = Robolectric.buildActivity(ActivityAddHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAddHost.class)).setup().get();
        Touch.tap(activity.findViewById(R.id.tv_address));
        // The same intent is handed back to receiveResult, so the result is matched to the request
        // the form made.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());

        ActivityGetLocationData place = new ActivityGetLocationData();
        place.setType(0);
        // These values are what later come back as host_country "FR" and AreaId "area-7" in the
        // kept row, so they feed the submission.
        place.setAddress("FR");
        place.setAddressLine("France");
        place.setCity("France");
        place.setSource("area-7");
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("location", place));
        // Lets the form handle the delivered result before the caller starts typing.
        StandInSession.settle();
        return activity;
    }

    @Test
    public void anOfferIsKeptAndListed() throws Exception {
        ActivityAddHost activity = openFormAndPickFrance();
        ((EditText) activity.findViewById(R.id.et_host_address)).setText("12 Rue Verte");
        ((EditText) activity.findViewById(R.id.et_host_phone)).setText("5550101");
        // The choices a host makes: women only, no meal, sleeping on a sofa, no smoking.
        for (int choice : new int[] {R.id.iv_female, R.id.ll_service_food, R.id.tv_sleep_sofa, R.id.iv_allow_smoke}) {
            // Each tap toggles its choice; the two asserts below check that only the tapped gender
            // and sleeping place ended up selected.
            Touch.tap(activity.findViewById(choice));
        }
        assertTrue(activity.findViewById(R.id.iv_female).isSelected() && activity.findViewById(R.id.tv_sleep_sofa).isSelected());
        assertFalse(activity.findViewById(R.id.iv_male).isSelected() || activity.findViewById(R.id.iv_allow_smoke).isSelected());
        // tv_bottom submits the form. This test relies on the form finishing only after a save, so
        // waiting for isFinishing also waits for the server's reply.
        Touch.tap(activity.findViewById(R.id.tv_bottom));
        StandInSession.await(activity::isFinishing);

        // Filtering on the signed-in user and expecting exactly one row shows that one submit
        // stored one stay.
        List<Map<String, Object>> kept = session.standIn.travel.find("hosting", h -> me.equals(h.get("user_id")));
        assertEquals(1, kept.size());
        assertEquals("FR", kept.get(0).get("host_country"));
        assertEquals("area-7", kept.get(0).get("AreaId"));
        assertEquals("12 Rue Verte", kept.get(0).get("address"));
        // These exact strings are what the form builds from the taps above; they are compared
        // whole, so their order and separators matter.
        assertEquals("2", kept.get(0).get("gender"));
        assertEquals("1,4,8", kept.get(0).get("service"));
        assertEquals("2", kept.get(0).get("type"));
        assertEquals("1,2,-4", kept.get(0).get("favourate"));
        // The test never sets a date, so only the presence of a start date is checked.
        assertFalse(((String) kept.get(0).get("start_date")).isEmpty());

        ActivityManageHost manage = Robolectric.buildActivity(ActivityManageHost.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) manage.findViewById(R.id.lv_manage_list);
        // A count above 1 means the list has the stay plus at least one more row, which in this
        // list is the tutorial row.
        StandInSession.await(() -> rows(list) != null && rows(list).getCount() > 1);
        // Adapter item 0 is the new stay. On screen its row is child 1, because child 0 of the
        // ListView is the pull header.
        assertEquals(kept.get(0).get("id"), ((ManageHostingBean.ManageHostingInfo) rows(list).getItem(0)).id);
        // Its row opens the stay's screen, whose on/off knob a touch turns off.
        turnsOff(session, Robolectric.buildActivity(ActivityManageHostingBook.class, TravelJobTest.opens(manage,
                list.getRefreshableView().getChildAt(1).findViewById(R.id.ver_parent_lt), ActivityManageHostingBook.class)).setup().get(), "hosting");
        // The tutorial row opens the guide page, which takes the screen; the archive says it holds nothing.
        View tutorial = null;
        // Rows without ll_see_tutorial give null and the scan moves on; the first row whose
        // tutorial view is shown ends it.
        for (int i = 0; tutorial == null || !tutorial.isShown(); i++)
            tutorial = list.getRefreshableView().getChildAt(i).findViewById(R.id.ll_see_tutorial);
        // opens is given the view to touch and the class it expects; its result is the intent this
        // page is built from.
        ActivityWebView guide = Robolectric.buildActivity(ActivityWebView.class,
                TravelJobTest.opens(manage, tutorial, ActivityWebView.class)).setup().get();
        final View page = guide.findViewById(R.id.web_view);
        // (Robolectric's WebView keeps no frame: its measured height is the room the page gets.)
        StandInSession.await(() -> page.isShown() && page.getMeasuredHeight() > page.getRootView().getHeight() / 2);
        ActivityPigeonhole archive = Robolectric.buildActivity(ActivityPigeonhole.class,
                TravelJobTest.opens(manage, manage.findViewById(R.id.iv_pigeonhole), ActivityPigeonhole.class)).setup().get();
        final android.widget.TextView none = (android.widget.TextView) archive.findViewById(R.id.no_data_find);
        StandInSession.await(() -> none.isShown() && none.getHeight() > 0);
        // Nothing has been archived yet, so the archive shows its empty-state text.
        assertEquals(archive.getString(R.string.no_archived_plans), none.getText().toString());
        // The screen starts with its tab row; the picked tab shows picked, and a touch picks the other.
        View plan = manage.findViewById(R.id.tv_tab_left), pending = manage.findViewById(R.id.tv_tab_right);
        // The tabs' grandparent sitting at top 0 means the tab row is the first thing on the
        // screen.
        assertEquals(0, ((View) plan.getParent().getParent()).getTop());
        // Comparing the current drawables shows that the two tabs' backgrounds are in different
        // states, not just flagged differently.
        assertTrue(plan.isSelected() && !pending.isSelected() && plan.getBackground().getCurrent() != pending.getBackground().getCurrent());
        // A tap on the right tab must move the selection and the look over to it.
        Touch.tap(pending);
        assertTrue(pending.isSelected() && !plan.isSelected() && plan.getBackground().getCurrent() != pending.getBackground().getCurrent());

    }

    /** In the archive only the stay turned off shows closed, and the search and tutorial row follows the stays. */
    @Test
    public void theArchiveMarksOnlyTheStayTurnedOffClosed() throws Exception {
        // Two stays are posted straight to the server, bypassing the form.
        TravelUsers.post(session, me, "AddHostProfile", "host_country", "FR");
        TravelUsers.post(session, me, "AddHostProfile", "host_country", "IT");
        ActivityManageHost manage = Robolectric.buildActivity(ActivityManageHost.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) manage.findViewById(R.id.lv_manage_list);
        // More than 2 rows: the two stays plus the row that follows them.
        StandInSession.await(() -> rows(list) != null && rows(list).getCount() > 2);
        // Child 1 is the first stay's row, and turnsOff checks row 0 of the hosting table, so the
        // first stay is the one turned off.
        turnsOff(session, Robolectric.buildActivity(ActivityManageHostingBook.class, TravelJobTest.opens(manage,
                list.getRefreshableView().getChildAt(1).findViewById(R.id.ver_parent_lt), ActivityManageHostingBook.class)).setup().get(), "hosting");
        // Every stay is archived, so the archive lists both: the one turned off and the one left
        // on.
        for (Map<String, Object> stay : session.standIn.travel.table("hosting"))
            TravelUsers.post(session, me, "SetArchiveHost", "HostId", (String) stay.get("id"), "archive", "1", "flag", "0");
        ActivityPigeonhole archive = Robolectric.buildActivity(ActivityPigeonhole.class,
                TravelJobTest.opens(manage, manage.findViewById(R.id.iv_pigeonhole), ActivityPigeonhole.class)).setup().get();
        final ListView rows = ((PullToRefreshListView) archive.findViewById(R.id.lv_manage_list)).getRefreshableView();
        // More than 3 children: header, two stays, and the tutorial row at index 3.
        StandInSession.await(() -> rows.getChildCount() > 3);
        // Joining the three checks into one string makes a failure show all three at once: first
        // stay closed, second not, tutorial row after them.
        assertEquals("true false true", rows.getChildAt(1).findViewById(R.id.tv_close).isShown() + " "
                + rows.getChildAt(2).findViewById(R.id.tv_close).isShown() + " " + rows.getChildAt(3).findViewById(R.id.ll_see_tutorial).isShown());
    }

    /** Ann opens her archive while the server can't be reached; once it can again, coming back to the screen lists her archived stay. */
    @Test
    public void theArchiveAsksAgainAfterAFailedLoad() throws Exception {
        // The port is kept so a new server can come up where the app already sends its requests.
        int port = session.standIn.port();
        // With the server down, the archive's first load fails.
        session.standIn.stop();
        ActivityController<ActivityPigeonhole> archive = Robolectric.buildActivity(ActivityPigeonhole.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPigeonhole.class).putExtra("tag", "host")).setup();
        // Lets the failed request finish before the server returns.
        StandInSession.settle();
        StandIn back = StandIn.start(port, new File("stubs/server/data"));
        try {
            // Posts still go through session, which reaches the same port, while rows are read
            // from back, the server now running there.
            TravelUsers.post(session, me, "AddHostProfile", "host_country", "FR");
            TravelUsers.post(session, me, "SetArchiveHost", "HostId", (String) back.travel.table("hosting").get(0).get("id"), "archive", "1", "flag", "0");
            // Walks the activity through leaving and coming back. The test expects this return to
            // load again, since the first load failed.
            archive.pause().stop().restart().start().resume();
            final PullToRefreshListView list = (PullToRefreshListView) archive.get().findViewById(R.id.lv_manage_list);
            // Exactly 2 rows: the one archived stay plus the row that follows it.
            StandInSession.await(() -> rows(list) != null && rows(list).getCount() == 2);
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            back.stop();
        }
    }

    /** Ann opens her stays while the server can't be reached; once it can again, coming back to the screen lists her stay. */
    @Test
    public void theStaysAskAgainAfterAFailedLoad() throws Exception {
        int port = session.standIn.port();
        session.standIn.stop();
        // Opened while the server is down, so the first load of the stays fails.
        ActivityController<ActivityManageHost> manage = Robolectric.buildActivity(ActivityManageHost.class).setup();
        StandInSession.settle();
        StandIn back = StandIn.start(port, new File("stubs/server/data"));
        try {
            TravelUsers.post(session, me, "AddHostProfile", "host_country", "FR");
            // Same leave-and-return as in the archive test, here on the manage screen.
            manage.pause().stop().restart().start().resume();
            final PullToRefreshListView list = (PullToRefreshListView) manage.get().findViewById(R.id.lv_manage_list);
            StandInSession.await(() -> rows(list) != null && rows(list).getCount() == 2);
        } finally {
            back.stop();
        }
    }

    /** Ann pulls her stay requests down while the server can't be reached; the pull's spinner ends once the load fails. */
    @Test
    public void aFailedPullOfTheRequestsEndsItsSpinner() throws Exception {
        // The server is down before the screen opens, so every load this test starts fails.
        session.standIn.stop();
        ActivityManageHost manage = Robolectric.buildActivity(ActivityManageHost.class).setup().get();
        // The right tab holds the stay requests that the pull reloads.
        Touch.tap(manage.findViewById(R.id.tv_tab_right));
        StandInSession.settle();
        final PullToRefreshListView list = (PullToRefreshListView) manage.findViewById(R.id.lv_manage_list);
        // The first child of the list is the pull header, and its first child is taken as the
        // spinner.
        final View spinner = ((ViewGroup) list.getRefreshableView().getChildAt(0)).getChildAt(0);
        Rect seen = new Rect();
        // The visible rect gives screen coordinates for the touch events below.
        assertTrue(list.getGlobalVisibleRect(seen));
        long now = SystemClock.uptimeMillis();
        // a quick pull down the list, each move past the pull's length
        for (int step = 0; step <= 4; step++) {
            // Five events 20 ms apart: down at top+1, three moves, then up. Each step goes 20% of
            // the list's height further; with a height of 1000 px, y is 1, 201, 401, 601 and 801.
            MotionEvent move = MotionEvent.obtain(now, now + step * 20L, step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, seen.exactCenterX(), seen.top + 1 + step * seen.height() * 0.2f, 0);
            // Sent through the root view so the touch goes through normal dispatch and
            // interception down to the list.
            list.getRootView().dispatchTouchEvent(move);
            // Each event goes back to the pool once it has been dispatched.
            move.recycle();
        }
        // Shown straight after the pull, which proves the pull started a refresh.
        assertTrue(spinner.isShown());
        // It must hide once the failed load ends, not stay up.
        StandInSession.await(() -> !spinner.isShown());
    }

    @Test
    public void missingPhoneStopsTheSubmitWithAHint() throws Exception {
        ActivityAddHost activity = openFormAndPickFrance();
        ((EditText) activity.findViewById(R.id.et_host_address)).setText("12 Rue Verte");
        // No phone has been entered, so the submit should stop at the form.
        Touch.tap(activity.findViewById(R.id.tv_bottom));
        StandInSession.settle();
        assertEquals(activity.getString(R.string.add_host_phone_hint), ShadowToast.getTextOfLatestToast());
        // Nothing reached the server, and the form stays open for the user to fix it.
        assertTrue(session.standIn.travel.table("hosting").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theGuestCountSentIsTheOneShown() throws Exception {
        ActivityAddHost activity = openFormAndPickFrance();
        ((EditText) activity.findViewById(R.id.et_host_address)).setText("12 Rue Verte");
        ((EditText) activity.findViewById(R.id.et_host_phone)).setText("5550101");
        TextView count = (TextView) activity.findViewById(R.id.tv_people_number);
        // The picker turned to 3 and cancelled; opened again on 1 and confirmed as it stands.
        Touch.tap(count);
        // Two turns take the wheel from 1 to 3 before cancel.
        turnToNext(ShadowDialog.getLatestDialog().findViewById(R.id.hourpicker_ActivityRequestpicl));
        turnToNext(ShadowDialog.getLatestDialog().findViewById(R.id.hourpicker_ActivityRequestpicl));
        // Cancel must drop the turned value.
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_travel_cancel));
        Touch.tap(count);
        // Reopening on 1 shows that the cancelled 3 was not kept.
        assertEquals(1, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.hourpicker_ActivityRequestpicl)).getValue());
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_travel_ok));
        assertEquals("1", count.getText().toString());
        Touch.tap(activity.findViewById(R.id.tv_bottom));
        StandInSession.await(activity::isFinishing);
        // The value sent matches the shown "1", not the cancelled 3.
        assertEquals("1", session.standIn.travel.find("hosting", h -> me.equals(h.get("user_id"))).get(0).get("guest_count"));
    }

    /** A finger's slow slide up the wheel by about a value's height, which turns it on by one. */
    private static void turnToNext(View wheel) {
        // Lets the dialog finish appearing before the wheel is measured.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Rect seen = new Rect();
        assertTrue(wheel.isShown() && wheel.getGlobalVisibleRect(seen));
        int before = ((NumberPicker) wheel).getValue();
        // One pixel past the touch slop, so the first move already counts as a drag rather than a
        // tap.
        float slop = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1;
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            // Step 0 is at the centre, and step k from 1 up is slop plus (k-1)×4% of the wheel's
            // height above it. With a 300 px wheel and a slop of 9, the last step is 9+120 = 129
            // px up.
            float y = seen.exactCenterY() - (step == 0 ? 0 : slop + (step - 1) * seen.height() * 0.04f);
            // Events 60 ms apart keep the slide slow, so it turns by a step rather than flinging.
            MotionEvent move = MotionEvent.obtain(now, now + step * 60L, step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, seen.exactCenterX(), y, 0);
            wheel.getRootView().dispatchTouchEvent(move);
            move.recycle();
        }
        // Gives the wheel time to settle on a value before it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Expects exactly one step; more would mean the slide flung the wheel.
        assertEquals(before + 1, ((NumberPicker) wheel).getValue());
    }

    /**
     * The plan's screen shows its on/off knob whole in its track, on; a touch turns it off, the knob whole on the
     * track's other side and the track's look told apart, and the stand-in keeps the plan (the table's one) off.
     */
    static void turnsOff(StandInSession session, Activity screen, String table) throws Exception {
        View track = screen.findViewById(R.id.fl_contain);
        // The knob's place before the tap, to compare against after.
        Rect on = wholeKnob(screen);
        Drawable onLook = track.getBackground().getCurrent();
        Touch.tap(track);
        Rect off = wholeKnob(screen);
        // off.right not past on.left means the knob moved wholly to the left of where it was, with
        // no overlap.
        assertTrue(off.right <= on.left && track.getBackground().getCurrent() != onLook);
        // Row 0 of the given table must end with status "1" once the server has the change.
        StandInSession.await(() -> "1".equals(session.standIn.travel.table(table).get(0).get("status")));
    }

    /** The knob's place on the screen once it has slid, at least a finger's least size. */
    private static Rect wholeKnob(Activity screen) {
        // Lets the knob's slide finish before it is measured.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Rect seen = new Rect();
        // The least size in pixels is Touch.MIN_DP × density; at density 2, each dp is 2 px.
        float min = Touch.MIN_DP * screen.getResources().getDisplayMetrics().density;
        // The message carries the measured rect, so a failure shows where the knob was.
        assertTrue("knob shows " + seen, screen.findViewById(R.id.iv_switch_open).getGlobalVisibleRect(seen)
                && seen.width() >= min && seen.height() >= min);
        return seen;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once it has headers. Unwrapping means
     * counts and item indices leave out the header. The result is null before any adapter is set,
     * which is why callers check for null in their waits.
     */
    static ListAdapter rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
