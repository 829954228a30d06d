package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.adapters.tpAdapter.RecyclerHostAdapter;
import com.zenvitor.android.bean.ManageTravelPlanBean;
import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.ui.fragments.FragmentManageHost;
import com.zenvitor.android.ui.fragments.FragmentManageTravel;
import com.zenvitor.android.util.DisplayFormatter;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Main screen roles and travel plans, as a signed-in user sees them: the account, made in the app,
 * signs in to the stand-in, which keeps the plans the user adds.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelJobTest {

    /**
     * Made anew for every test in signIn and stopped in signOut; its standIn field gives the tests
     * the server's port and tables.
     */
    private StandInSession session;
    private String me;

    /**
     * The session must start before TravelUsers.signIn, which talks to its server, and the profile
     * is completed only once she is signed in.
     */
    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        me = TravelUsers.signIn(session, "Ann");
        // Her profile completed there, which adding a plan asks for
        RegistrationFullJobTest.register(R.id.btnFemale);
    }

    /**
     * Runs even for tests that stopped session.standIn themselves.
     */
    @After
    public void signOut() {
        session.stop();
    }

    /** Ann hosts in France and has no trip yet: by touch she searches, adds a first plan, opens "more" and each section's list, and switches role and back. */
    @Test
    public void aUserWithBothRolesUsesTheMainScreenByTouch() throws Exception {
        // Seeded before the screen is built, so its first load already sees the stay.
        TravelUsers.post(session, me, "AddHostProfile", "host_country", "FR");
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityManage.class).putExtra("tab", "TRAVEL")).setup().get();
        View screen = manage.getWindow().getDecorView();
        // The screen loads over the network, so the check polls rather than reading right after
        // setup.
        StandInSession.await(() -> screen.findViewById(R.id.empty_host_plan_layout).isShown());
        // Each opens call leaves any intents queued after its match; the next call skips those it
        // does not want, so the order of these lines is not load-bearing.
        opens(manage, screen.findViewById(R.id.search_bar), ActivitySearch.class);
        opens(manage, screen.findViewById(R.id.iv_plan_add), ActivityAddTrip.class);
        opens(manage, screen.findViewById(R.id.tv_plan_more), ActivityManageTravel.class);
        opens(manage, screen.findViewById(R.id.viewHotDestination).findViewById(R.id.ll_title), ActivityPopularCountry.class);
        opens(manage, screen.findViewById(R.id.viewRecommandHosts).findViewById(R.id.ll_title), ActivityTravel.class);
        opens(manage, screen.findViewById(R.id.viewRecommandTravelers).findViewById(R.id.ll_title), ActivityHost.class);
        opens(manage, screen.findViewById(R.id.viewStories).findViewById(R.id.ll_title), ActivityNavigationDiscoverTravel.class);

        // Touch.tap with a root and an id taps the view with that id inside the root.
        Touch.tap(screen, R.id.role_switch);
        assertTrue(shown(manage) instanceof FragmentManageHost);
        // The role is stored per user, so a later main screen without a tab extra can read it
        // back.
        assertEquals("HOST", DisplayFormatter.loadManageRole(me));
        // The manage tab's picture colour while the role is HOST, taken from a fresh screen so it
        // reflects the stored role; it later joins the set of colours that must all differ.
        int hostRole = tabColour(Robolectric.buildActivity(ActivityNavigationChat.class).setup().get(), R.id.btnTabManage);
        // The host fragment has to show before switching back.
        StandInSession.await(() -> screen.findViewById(R.id.ll_root).isShown());
        Touch.tap(screen, R.id.role_switch);
        assertTrue(shown(manage) instanceof FragmentManageTravel);
        assertEquals("TRAVEL", DisplayFormatter.loadManageRole(me));

        // The bottom tabs read apart, the role on the main screen's tab too, and Me shows when it is picked.
        ActivityNavigationChat chats = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        // Four tab colours under the TRAVEL role plus the host-role colour; any two alike would
        // shrink the set below five.
        java.util.Set<Integer> tabs = new java.util.HashSet<>();
        for (int tab : new int[] {R.id.btnTabMoments, R.id.btnTabChat, R.id.btnTabManage, R.id.btnTabSettings})
            tabs.add(tabColour(chats, tab));
        tabs.add(hostRole);
        assertEquals(5, tabs.size());
        // The intent the tap started is used to build the settings screen, as the tap would have
        // opened it.
        ActivityNavigationSettings settings = Robolectric.buildActivity(ActivityNavigationSettings.class,
                opens(chats, chats.findViewById(R.id.btnTabSettings), ActivityNavigationSettings.class)).setup().get();
        // The picked Settings tab must look unlike every unpicked tab, the manage tab in both
        // roles included.
        assertTrue(!tabs.contains(tabColour(settings, R.id.btnTabSettings)));
    }

    /**
     * Ann hosts in France and Italy: her main screen shows both stays, and its add-more opens the add-stay form for a third.
     * Once she adds Spain and archives Italy from her stays list, her main screen (bound first from the home data it kept) lists
     * France and Spain.
     */
    @Test
    public void aHostWithTwoStaysSeesBothAndAddsAThirdFromHerMainScreen() throws Exception {
        // Two stays, so both plan slots on the HOST tab fill.
        TravelUsers.post(session, me, "AddHostProfile", "host_country", "FR");
        TravelUsers.post(session, me, "AddHostProfile", "host_country", "IT");
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityManage.class).putExtra("tab", "HOST")).setup().get();
        View screen = manage.getWindow().getDecorView();
        // The second slot shows only once both stays have loaded.
        StandInSession.await(() -> screen.findViewById(R.id.plan_layout2).isShown());
        // Lets the pending binding finish before the slot texts are read.
        ShadowLooper.idleMainLooper();
        assertEquals("France", ((TextView) screen.findViewById(R.id.tv_plan_city_name1)).getText().toString());
        assertEquals("Italy", ((TextView) screen.findViewById(R.id.tv_plan_city_name2)).getText().toString());
        assertTrue(!screen.findViewById(R.id.empty_host_plan_layout).isShown());
        // The add-more control of the first plan row.
        opens(manage, screen.findViewById(R.id.iv_row1_add_more), ActivityAddHost.class);

        // With Spain added the hosting table holds France, Italy and Spain, so the list's middle
        // row is Italy.
        TravelUsers.post(session, me, "AddHostProfile", "host_country", "ES");
        archivesTheMiddleRow(Robolectric.buildActivity(ActivityManageHost.class).setup().get(), "hosting");
        // A new main screen; it first shows its kept home data, so Italy may show in the second
        // slot until the reload.
        View again = Robolectric.buildActivity(ActivityManage.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityManage.class).putExtra("tab", "HOST")).setup().get().getWindow().getDecorView();
        // Polls until the refreshed data puts Spain in the second slot.
        StandInSession.await(() -> "Spain".equals(((TextView) again.findViewById(R.id.tv_plan_city_name2)).getText().toString()));
        assertEquals("France", ((TextView) again.findViewById(R.id.tv_plan_city_name1)).getText().toString());
    }

    @Test
    public void aTripArchivedFromTheMiddleOfTheTripsListLeavesTheOthersClosed() throws Exception {
        // GB, DE and FR, in that order, so the middle row archived is DE.
        for (String country : new String[] {"GB", "DE", "FR"})
            TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", country);
        archivesTheMiddleRow(Robolectric.buildActivity(ActivityManageTravel.class).setup().get(), "trip");
    }

    /** Ann opens her trips while the server can't be reached; once it can again, coming back to the screen asks again and lists her trip. */
    @Test
    public void tripsAskAgainAfterAFailedLoad() throws Exception {
        // Kept so the restarted server listens where the app already sends its requests.
        int port = session.standIn.port();
        // Stopped before the screen opens, so its first load fails.
        session.standIn.stop();
        ActivityController<ActivityManageTravel> manage = Robolectric.buildActivity(ActivityManageTravel.class).setup();
        // Lets the failed request and its handling finish before the server comes back.
        StandInSession.settle();
        // A separate server on the same port, read from the stub data directory.
        StandIn back = StandIn.start(port, new File("stubs/server/data"));
        try {
            // The trip is posted only after the failed load, so only a fresh request can list it.
            TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", "FR");
            // Leaving the screen and coming back to it, through the full lifecycle, is what must
            // send the request again.
            manage.pause().stop().restart().start().resume();
            final PullToRefreshListView list = (PullToRefreshListView) manage.get().findViewById(R.id.lv_manage_list);
            // Two rows: the one trip and the footer row.
            StandInSession.await(() -> HostingAddHostTest.rows(list) != null && HostingAddHostTest.rows(list).getCount() == 2);
        } finally {
            // The restarted server is not session.standIn, so it is stopped here whether or not
            // the check passes.
            back.stop();
        }
    }

    /**
     * On this list of three plans the middle row shows Delete only once slid open; its Delete and OK archive it, and the row
     * that moves up into its place shows closed.
     */
    private void archivesTheMiddleRow(Activity screen, String table) throws Exception {
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lv_manage_list);
        // Three plans plus the footer make more than three rows.
        StandInSession.await(() -> HostingAddHostTest.rows(list) != null && HostingAddHostTest.rows(list).getCount() > 3);
        // Lays the rows out, since the drawing checks below need real sizes.
        ShadowLooper.idleMainLooper();
        // Child 0 is the pull-to-refresh header, so child 1 is the first plan and child 2 the
        // middle one of three.
        View middle = list.getRefreshableView().getChildAt(2);
        // Closed before the swipe: hiding Delete changes nothing drawn.
        assertTrue(!showsDelete(middle));
        Touch.swipeLeft(middle.findViewById(R.id.swipelayout));
        assertTrue(showsDelete(middle));
        Touch.tap(middle, R.id.trash);
        // The confirm dialog appears after the trash tap; OK is tapped only once it exists.
        StandInSession.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ok);
        // Two plans plus the footer remain, which means the list has reloaded.
        StandInSession.await(() -> HostingAddHostTest.rows(list).getCount() == 3);
        // Index 1 is the second stored row, the middle plan; it stays in the table, marked
        // archived rather than removed.
        assertEquals("1", session.standIn.travel.table(table).get(1).get("archive"));
        ShadowLooper.idleMainLooper();
        // The row now at child 2, formerly the third plan, must not take on the open state of the
        // row it replaced.
        assertTrue(!showsDelete(list.getRefreshableView().getChildAt(2)));
    }

    /** Whether the row draws otherwise once its Delete is hidden. */
    private static boolean showsDelete(View row) {
        // Compares two drawings of the row, with Delete as it is and with Delete forced invisible;
        // they match only when Delete was not visible to begin with, for example while still
        // covered by the row's front.
        View trash = row.findViewById(R.id.trash);
        android.graphics.Bitmap shown = drawn(row);
        trash.setVisibility(View.INVISIBLE);
        android.graphics.Bitmap hidden = drawn(row);
        // Puts Delete back, so the row is left as it was found.
        trash.setVisibility(View.VISIBLE);
        return !shown.sameAs(hidden);
    }

    /**
     * Draws the view into a bitmap of its size; the view must be laid out, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    private static android.graphics.Bitmap drawn(View view) {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(picture));
        return picture;
    }

    /** The colour amid the picture of this bottom tab on the screen. */
    private static int tabColour(Activity screen, int tab) {
        // Takes the tab's imgAva picture as a BitmapDrawable; any other drawable type throws a
        // ClassCastException.
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) screen.findViewById(tab)
                .findViewById(R.id.imgAva)).getDrawable()).getBitmap();
        // The centre pixel, for example (24, 24) on a 48 by 48 picture, as a packed ARGB int.
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** Taps the view and returns the start of the given screen, among any others the app starts meanwhile. */
    static Intent opens(Activity activity, View view, Class<?> screen) {
        // The tap's click comes only after the pressed state shows, so the looper is run before
        // the queue is read.
        Touch.tap(view);
        // A list row's click comes once its pressed state has shown.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Names of skipped starts, reported if the wanted screen never appears.
        List<String> started = new java.util.ArrayList<>();
        // Each getNextStartedActivity removes one intent from the queue; the first whose class
        // matches is returned, and once the queue is empty the error lists everything skipped, for
        // example "ActivitySearch not started: [ActivityManageTravel]".
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; started.add(next.getComponent().getClassName()))
            if (next.getComponent().getClassName().equals(screen.getName()))
                return next;
        throw new AssertionError(screen.getSimpleName() + " not started: " + started);
    }

    @Test
    public void mainScreenWithoutTabOpensTheStoredRole() {
        // No tab extra is given, so the screen must fall back to this stored role.
        DisplayFormatter.saveManageRole(me, "HOST");
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class).setup().get();
        // Runs the fragment transaction so content_frame holds the role's fragment.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(manage) instanceof FragmentManageHost);
    }

    /** Ann's plan to France (her action, its country field), then her main screen on this tab once its list shows one match. */
    private RecyclerView mainScreenList(String tab, String action, String countryField) throws Exception {
        // Posted before the screen opens, so its first load finds the plan.
        TravelUsers.post(session, me, action, countryField, "FR");
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityManage.class).putExtra("tab", tab)).setup().get();
        // The same section is used on both tabs: on TRAVEL it lists hosts, on HOST travellers, as
        // the two callers' casts show.
        final RecyclerView list = (RecyclerView) manage.findViewById(R.id.viewRecommandHosts).findViewById(R.id.recycler_view);
        // Exactly one item: the other user seeded by the caller in France.
        StandInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return list;
    }

    /**
     * The qualifiers give a 360 by 640 dp screen, so the visibility and size checks follow a phone
     * layout.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aHostInTheTripsCountryIsShownOnTheMainScreen() throws Exception {
        String bob = TravelUsers.other(session, "Bob");
        TravelUsers.post(session, bob, "AddHostProfile", "host_country", "FR");
        RecyclerView hosts = mainScreenList("TRAVEL", "AddTravelProfile", "going_to_country");
        // On the TRAVEL tab the adapter's items are hosts; the first one must be Bob's.
        assertEquals(bob, ((HostProfileData) ((RecyclerHostAdapter<?>) hosts.getAdapter()).getItems().get(0)).getUserId());

        // On a phone the plans show in a scroll view below the tab row, the stories section can be scrolled to, and its card leaves room for more.
        View screen = hosts.getRootView();
        final RecyclerView stories = (RecyclerView) screen.findViewById(R.id.viewStories).findViewById(R.id.hlistview);
        StandInSession.await(() -> stories.getChildCount() > 0);
        // Before scrolling, the first plan is on screen and the stories section below it is not.
        assertTrue(screen.findViewById(R.id.plan_layout1).getGlobalVisibleRect(new Rect()) && !stories.getGlobalVisibleRect(new Rect()));
        // The scroll view fills more than half of the screen's height.
        assertTrue(screen.findViewById(R.id.sv).getHeight() > screen.getHeight() / 2);
        // Scrolls so the stories section's bottom is reached.
        screen.findViewById(R.id.sv).scrollTo(0, screen.findViewById(R.id.viewStories).getBottom());
        ShadowLooper.idleMainLooper();
        // Once scrolled to, the first story card takes less than half the list's width, so more
        // cards fit beside it.
        assertTrue(stories.getGlobalVisibleRect(new Rect()) && stories.getChildAt(0).getWidth() < stories.getWidth() / 2);
    }

    @Test
    public void aTravellerToTheStaysCountryIsShownOnTheHostMainScreen() throws Exception {
        String bob = TravelUsers.other(session, "Bob");
        TravelUsers.post(session, bob, "AddTravelProfile", "going_to_country", "FR");
        RecyclerView travellers = mainScreenList("HOST", "AddHostProfile", "host_country");
        // Binds the recycler rows before reading the first row's name.
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", ((TextView) travellers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(bob, ((TravelProfileData) ((RecyclerHostAdapter<?>) travellers.getAdapter()).getItems().get(0)).getUserId());
    }

    @Test
    public void aTripIsKeptAndListed() throws Exception {
        ActivityAddTrip addTrip = Robolectric.buildActivity(ActivityAddTrip.class).setup().get();
        pickFrance(addTrip);
        // A man, with no need of a bed; then, editing the trip, a woman too, and a bed after all.
        tapAndSave(addTrip, R.id.iv_male, R.id.ll_service_bed);
        List<Map<String, Object>> kept = session.standIn.travel.find("trip", t -> me.equals(t.get("user_id")));
        assertEquals(1, kept.size());
        assertEquals("FR", kept.get(0).get("going_to_country"));
        // AreaId "250" is the source pickFrance set on the picked place.
        assertEquals("250", kept.get(0).get("AreaId"));
        // No dates were picked, so the trip starts and ends on the same day.
        assertEquals(kept.get(0).get("arrival_date"), kept.get(0).get("departure_date"));
        assertEquals("1", kept.get(0).get("gender"));
        // The bed tap left "2,4,8"; the same tap in the editor below brings back "1,2,4,8", so it
        // switches the 1 in and out.
        assertEquals("2,4,8", kept.get(0).get("service"));

        ActivityEditTrip edit = Robolectric.buildActivity(ActivityEditTrip.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityEditTrip.class).putExtra("travel_id", (String) kept.get(0).get("id"))).setup().get();
        // The taps wait for the loaded trip to show, or the load would overwrite them.
        StandInSession.await(() -> edit.findViewById(R.id.iv_male).isSelected());
        tapAndSave(edit, R.id.iv_female, R.id.ll_service_bed);
        assertEquals("0", kept.get(0).get("gender"));
        assertEquals("1,2,4,8", kept.get(0).get("service"));

        ActivityManageTravel manage = Robolectric.buildActivity(ActivityManageTravel.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) manage.findViewById(R.id.lv_manage_list);
        // One row per plan, then the footer row.
        StandInSession.await(() -> HostingAddHostTest.rows(list) != null && HostingAddHostTest.rows(list).getCount() == 2);
        assertEquals(kept.get(0).get("id"), ((ManageTravelPlanBean.ManageTravelPlan) HostingAddHostTest.rows(list).getItem(0)).id);
        // The screen starts with its tab row; the picked tab shows picked, and a touch picks the other.
        View plan = manage.findViewById(R.id.tv_manage_travel_plan), pending = manage.findViewById(R.id.tv_manage_travel_pending);
        // The tab row's container sits at the very top of the screen.
        assertEquals(0, ((View) plan.getParent().getParent()).getTop());
        // The picked tab is selected and draws a different background state from the other one.
        assertTrue(plan.isSelected() && !pending.isSelected() && plan.getBackground().getCurrent() != pending.getBackground().getCurrent());
        Touch.tap(pending);
        assertTrue(pending.isSelected() && !plan.isSelected() && plan.getBackground().getCurrent() != pending.getBackground().getCurrent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCityPickedInThePlaceSearchIsKeptUnderItsCountryAndFoundByItsSearch() throws Exception {
        ActivityAddTrip addTrip = Robolectric.buildActivity(ActivityAddTrip.class).setup().get();
        Touch.tap(addTrip.findViewById(R.id.tv_address));
        // The address field starts the search screen for a result, which is delivered back below.
        Intent open = shadowOf(addTrip).getNextStartedActivityForResult().intent;
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, open).setup().get();
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.recycler_view_search_history);
        ((EditText) search.findViewById(R.id.et_search_context)).setText("rome");
        // Typing "rome" must bring up exactly one match.
        StandInSession.await(() -> rows.getAdapter().getItemCount() == 1);
        // Lays out the result row so it can be tapped.
        ShadowLooper.idleMainLooper();
        Touch.tap(rows.getChildAt(0));
        // Hands the search screen's result back to the add form, as the framework would on its
        // return.
        shadowOf(addTrip).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Lets the form finish handling the picked place before saving.
        StandInSession.settle();
        // No choices, only the save.
        tapAndSave(addTrip);
        Map<String, Object> kept = session.standIn.travel.find("trip", t -> me.equals(t.get("user_id"))).get(0);
        // The city's country is stored as the trip's country, the city as its own field.
        assertEquals("IT", kept.get("going_to_country"));
        assertEquals("Rome", kept.get("going_to_city"));

        // Bob's search of Italy, as his app sends it.
        List<Map<String, Object>> found = (List<Map<String, Object>>) TravelUsers.post(session, TravelUsers.other(session, "Bob"),
                "SearchTravelersList", "countries", "IT").get("list");
        // Bob's search of Italy returns Ann's trip first.
        assertEquals(me, ((Map<String, Object>) found.get(0).get("user")).get("id"));
    }

    @Test
    public void ownPlanOpensItsManageScreen() throws Exception {
        TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", "FR");
        // Ann's own user id makes the list her own plans.
        ActivityMoreTravelPlans plans = Robolectric.buildActivity(ActivityMoreTravelPlans.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMoreTravelPlans.class).putExtra("user_id", me)).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) plans.findViewById(R.id.lv_list);
        // Polls until at least one row is listed.
        StandInSession.await(() -> HostingAddHostTest.rows(list) != null && HostingAddHostTest.rows(list).getCount() > 0);
        // position 0 is the pull-to-refresh header
        ShadowLooper.idleMainLooper();
        // Opens the first plan, child 1, and hands its manage screen to the shared check against
        // the trip table.
        HostingAddHostTest.turnsOff(session, Robolectric.buildActivity(ActivityManageTravelBook.class,
                opens(plans, list.getRefreshableView().getChildAt(1), ActivityManageTravelBook.class)).setup().get(), "trip");
    }

    @Test
    public void aPlaceAlreadyPlannedIsShownAndNotSentAgain() throws Exception {
        // France is already planned before the form opens.
        TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", "FR");
        ActivityAddTrip addTrip = Robolectric.buildActivity(ActivityAddTrip.class).setup().get();

        pickFrance(addTrip);
        final View notice = addTrip.findViewById(R.id.ll_notice);
        // The notice shows once the form finds the place is already planned.
        StandInSession.await(() -> notice.getVisibility() == View.VISIBLE);
        Touch.tap(addTrip.findViewById(R.id.tv_bottom));
        StandInSession.settle();
        assertEquals(1, session.standIn.travel.table("trip").size());
        // The form stays open instead of finishing.
        assertTrue(!addTrip.isFinishing());
    }

    /** Opened from the application context, which its NEW_TASK branch allows, the trip editor starts in a new task. */
    @Test
    public void theTripEditorOpensFromTheApplicationContext() {
        // The application context is not an activity, so the start must add NEW_TASK.
        ActivityEditTrip.start(RuntimeEnvironment.getApplication(), "1", 3);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityEditTrip.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    /** The server is gone when Ann opens her trip to edit it: the spinner goes, so she can leave. */
    @Test
    public void aTripThatFailsToLoadLeavesTheEditorUsable() throws Exception {
        // The insert_status the post returns is the new trip's id.
        String id = TravelUsers.first(TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", "FR"), "insert_status");
        // Stopped after the trip exists and before the editor asks for it, so only the load fails.
        session.standIn.stop();
        Robolectric.buildActivity(ActivityEditTrip.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditTrip.class).putExtra("travel_id", id)).setup();
        // The latest dialog is the loading spinner; the test passes once it is no longer showing.
        StandInSession.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Ann opens a trip the server no longer has: the spinner goes, so she can leave. */
    @Test
    public void aTripTheServerNoLongerHasLeavesTheEditorUsable() throws Exception {
        Robolectric.buildActivity(ActivityEditTrip.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditTrip.class).putExtra("travel_id", "1")).setup();
        StandInSession.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The server is gone when Ann saves her trip: the spinner goes and she is told, so she can try again. */
    @Test
    public void aTripSaveThatFailsLeavesTheEditorUsable() throws Exception {
        // Service "1" is the bed, which is checked below as a sign the trip has loaded.
        String id = TravelUsers.first(TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", "FR", "service", "1"), "insert_status");
        ActivityEditTrip screen = Robolectric.buildActivity(ActivityEditTrip.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditTrip.class).putExtra("travel_id", id)).setup().get();
        // Waits for the loaded trip, so the stopped server affects only the save.
        StandInSession.await(() -> screen.findViewById(R.id.iv_service_bed).isSelected());
        // Stopped after loading, so only the save request fails.
        session.standIn.stop();
        Touch.tap(screen.findViewById(R.id.tv_bottom));
        StandInSession.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A failed save tells the user to check the connection.
        assertEquals(screen.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps each choice in order, then save, and waits for the form to close; a save that fails
     * never closes it, and the wait does not succeed.
     */
    private static void tapAndSave(Activity form, int... choices) throws Exception {
        for (int choice : choices) {
            Touch.tap(form.findViewById(choice));
        }
        Touch.tap(form.findViewById(R.id.tv_bottom));
        StandInSession.await(form::isFinishing);
    }

    /**
     * Plays the search screen's part: the form starts the search for a result, and a built place
     * is handed back in its stead.
     */
    private void pickFrance(ActivityAddTrip addTrip) throws Exception {
        Touch.tap(addTrip.findViewById(R.id.tv_address));
        Intent search = shadowOf(addTrip).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
        // The country row as the search screen hands it back.
        ActivityGetLocationData place = new ActivityGetLocationData();
        // The source becomes the trip's AreaId, which aTripIsKeptAndListed checks as "250".
        place.setSource("250");
        place.setAddress("FR");
        place.setAddressLine("France");
        place.setCity("France");
        place.setType(0);
        Bundle extras = new Bundle();
        extras.putParcelable("location", place);
        // Delivered as the search screen's result, under the "location" key the form reads.
        shadowOf(addTrip).receiveResult(search, Activity.RESULT_OK, new Intent().putExtras(extras));
        // Lets the form handle the place, including its check for an earlier plan, before the
        // caller goes on.
        StandInSession.settle();
    }

    /**
     * The fragment in content_frame is the role the main screen shows.
     */
    private static Fragment shown(ActivityManage manage) {
        return manage.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
