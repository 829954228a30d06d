package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.BirthdayZoneJobTest;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.ui.fragments.FavouritesJobTest;
import com.zenvitor.android.bean.CountryAndCityBean;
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
import java.util.TimeZone;

/** The home screen, the place, host and traveller searches, the popular countries and another user's page, over what the stand-in keeps: Bob hosts in France, Ann travels there. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchJobTest {
    private StandInSession session;
    private String me;
    private String bob;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        // Bob and Ann make their accounts in the app, each with a photo larger than any avatar view; his phone is at UTC+14, hers at UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        bob = session.signUp("bob@example.org", "secret1", "Bob");
        RegistrationFullJobTest.register(R.id.btnMale);
        session.signOut();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        me = session.signUp("ann@example.org", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
        TravelUsers.post(session, bob, "AddHostProfile", "host_country", "FR", "guest_count", "2", "gender", "1");
        TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", "FR");
    }

    @After
    public void signOut() {
        session.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeFromTheBottomBarShowsTheHostWhereMyTripGoes() throws Exception {
        com.zenvitor.android.util.DisplayFormatter.saveManageRole(me, "HOST");
        ActivityManageTravel manage = Robolectric.buildActivity(ActivityManageTravel.class).setup().get();
        Touch.tap(manage.findViewById(R.id.bar_home));
        Intent home = shadowOf(manage).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());

        ActivityHome activity = Robolectric.buildActivity(ActivityHome.class, home).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.test_recycler_view);
        StandInSession.await(() -> grid.getChildCount() > 0);
        assertEquals("Bob", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().trim());
        // The bar's four tabs stand in one row below the content.
        View chat = activity.findViewById(R.id.bar_chat), me = activity.findViewById(R.id.bar_me);
        assertTrue(chat.getParent() == me.getParent() && ((View) chat.getParent()).getTop() >= grid.getBottom());
        // Their pictures read apart, Home's picked one from the host role's.
        java.util.Set<Integer> tabs = new java.util.HashSet<>();
        for (int tab : new int[] {R.id.iv_chat, R.id.iv_home, R.id.iv_manage, R.id.iv_me})
            tabs.add(colour(activity.findViewById(tab)));
        assertEquals(4, tabs.size());
        assertTrue(activity.findViewById(R.id.iv_home).isSelected());

        // The main screen as a traveller: the recommended host's card shows Bob's photo at the card's size, his name below it on screen.
        Touch.tap(activity.findViewById(R.id.bar_manage));
        ActivityManage main = Robolectric.buildActivity(ActivityManage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View screen = main.getWindow().getDecorView();
        StandInSession.await(() -> screen.findViewById(R.id.ll_root) != null && screen.findViewById(R.id.ll_root).isShown());
        Touch.tap(screen, R.id.role_switch);
        final RecyclerView cards = (RecyclerView) screen.findViewById(R.id.viewRecommandHosts).findViewById(R.id.recycler_view);
        StandInSession.await(() -> cards.getChildCount() > 0);
        View card = cards.getChildAt(0), photo = card.findViewById(R.id.iv_image);
        awaitPhoto(photo);
        assertTrue(photo.getWidth() <= card.getWidth() && photo.getBottom() <= card.findViewById(R.id.tv_name).getTop());
        assertEquals("Bob", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(card.findViewById(R.id.tv_name).getGlobalVisibleRect(new Rect()));
        Touch.tap(me);
    }

    /** Ann opens home while the server can't be reached; once it can again, coming back to the screen asks again and the spinner goes. */
    @Test
    public void homeAsksAgainAfterAFailedLoad() throws Exception {
        int port = session.standIn.port();
        session.standIn.stop();
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        View spinner = home.get().findViewById(R.id.view_dialog);
        StandInSession.settle();
        assertTrue(spinner.isShown());
        StandIn back = StandIn.start(port, new File("stubs/server/data"));
        try {
            home.pause().stop().restart().start().resume();
            StandInSession.await(() -> !spinner.isShown());
        } finally {
            back.stop();
        }
    }

    @Test
    public void hostSearchWithAnyFiltersListsTheStoredHost() throws Exception {
        ActivityTravel travel = Robolectric.buildActivity(ActivityTravel.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTravel.class).putExtra("search_location", france())).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) travel.findViewById(R.id.lv_host_list);
        StandInSession.await(() -> HostingAddHostTest.rows(list) != null && HostingAddHostTest.rows(list).getCount() == 1
                && list.getRefreshableView().getChildCount() > 1);
        // Bob takes men only: his row shows the men's picture picked and the women's not.
        View row = list.getRefreshableView().getChildAt(1), male = row.findViewById(R.id.iv_male), female = row.findViewById(R.id.iv_female);
        assertTrue(male.isShown() && male.getHeight() > 0 && female.getHeight() > 0 && male.isSelected() && !female.isSelected()
                && male.getBackground().getCurrent() != female.getBackground().getCurrent());
        // Nobody else travels to France: the travellers tab says so.
        Touch.tap(travel.findViewById(R.id.ll_right));
        final TextView none = (TextView) travel.findViewById(R.id.iv_no_find_travel);
        StandInSession.await(() -> none.isShown() && none.getHeight() > 0);
        assertEquals(travel.getString(R.string.no_travelers_found), none.getText().toString());

        Touch.tap(travel.findViewById(R.id.iv_search_exact));
        Intent filter = shadowOf(travel).getNextStartedActivityForResult().intent;
        ActivityFindHost find = Robolectric.buildActivity(ActivityFindHost.class, filter).setup().get();
        Touch.tap(find.findViewById(R.id.btn_travel_ok));
        Intent chosen = shadowOf(find).getResultIntent();
        assertEquals("", chosen.getStringExtra("gender"));
        assertEquals("0", chosen.getStringExtra("kid"));
        int before = session.standIn.log.size();
        shadowOf(travel).receiveResult(filter, Activity.RESULT_OK, chosen);
        StandInSession.await(() -> session.standIn.log.size() > before);
        StandInSession.settle();
        assertEquals(1, HostingAddHostTest.rows(list).getCount());
    }

    /** Ann searches France: its host list's row opens Bob's page, whose trip chooser adds a trip through its add-plan row; its travellers tab's row opens a traveller's page, where she adds him as a favourite, removes him and adds him again. */
    @Test
    public void aPlaceSearchListsHostsAndTravellersWhoseRowsOpenTheirPages() throws Exception {
        VerifyPhoneJobTest.verify(session, new Intent(RuntimeEnvironment.getApplication(), ActivityVerifyPhone.class), "2025550143");
        TravelUsers.post(session, bob, "AddTravelProfile", "going_to_country", "FR", "arrival_date", "2030-05-01", "departure_date", "2030-05-04");
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.recycler_view_search_history);
        ((EditText) search.findViewById(R.id.et_search_context)).setText("france");
        StandInSession.await(() -> rows.getAdapter().getItemCount() > 0 && rows.getAdapter().getItemCount() < 7);
        ShadowLooper.idleMainLooper();
        ActivityTravel travel = Robolectric.buildActivity(ActivityTravel.class, TravelJobTest.opens(search, rows.getChildAt(0), ActivityTravel.class)).setup().get();
        final ListView hosts = ((PullToRefreshListView) travel.findViewById(R.id.lv_host_list)).getRefreshableView();
        StandInSession.await(() -> hosts.getChildCount() > 1);
        ShadowLooper.idleMainLooper();
        View row = rowShowsThePhotoBesideTheName(hosts);
        // A touch on the row's text opens the stay.
        ActivityHostDetail page = Robolectric.buildActivity(ActivityHostDetail.class,
                TravelJobTest.opens(travel, (View) row.findViewById(R.id.tv_name).getParent().getParent(), ActivityHostDetail.class)).setup().get();
        final TextView name = (TextView) page.findViewById(R.id.tv_name_detailright);
        StandInSession.await(() -> "Bob".equals(name.getText().toString()));
        // the page's local-time row shows the time at UTC+14, the offset Bob's phone sent
        assertTrue(BirthdayZoneJobTest.showsTimeAt((TextView) page.findViewById(R.id.tv_localtime_detailright), 50400));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Touch.tap(page.findViewById(R.id.ll_bottom_request));
        StandInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.add_new_plan) != null);
        ShadowLooper.idleMainLooper();
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.add_new_plan);
        Intent form = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ActivityRequestHost.class.getName(), form.getComponent().getClassName());
        assertEquals("FR", form.getStringExtra("going_to_country1"));

        Touch.tap(travel.findViewById(R.id.ll_right));
        final ListView travellers = ((PullToRefreshListView) travel.findViewById(R.id.lv_traveler_list)).getRefreshableView();
        StandInSession.await(() -> travellers.getChildCount() > 1);
        ShadowLooper.idleMainLooper();
        rowShowsThePhotoBesideTheName(travellers);
        Intent trip = TravelJobTest.opens(travel, travellers.getChildAt(1), ActivityTravelerToTravelerDetail.class);
        assertEquals(bob, trip.getStringExtra("user_id"));
        // his page shows his local time and no add spinner once loaded
        ActivityTravelerToTravelerDetail his = Robolectric.buildActivity(ActivityTravelerToTravelerDetail.class, trip).setup().get();
        StandInSession.await(() -> "Bob".equals(((TextView) his.findViewById(R.id.tv_name_detailright)).getText().toString()));
        assertTrue(BirthdayZoneJobTest.showsTimeAt((TextView) his.findViewById(R.id.tv_localtime_detailright), 50400));
        StandInSession.settle();
        View spinner = his.findViewById(R.id.progressFavorite), add = his.findViewById(R.id.ll_bottom_add_profile), hisName = his.findViewById(R.id.tv_name_detailright);
        ImageView icon = his.findViewById(R.id.iv_bottom_add);
        assertFalse(spinner.isShown());
        // adding him, the spinner turns in the bar until the stand-in's word comes with the device session's poll, then the favourite icon shows;
        // removing him (Yes), the spinner turns until the stand-in confirms, then the plain icon; then she adds him again
        SessionTimer timer = session.polling();
        FavouritesJobTest.tapShowsTheSpinnerInItsPlace(session, add, spinner, hisName);
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_friend));
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), his.getString(R.string.ok));
        session.afterAPoll();
        Touch.tap(add);
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), his.getString(R.string.yes));
        assertTrue(spinner.isShown());
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_nofriend));
        FavouritesJobTest.tapShowsTheSpinnerInItsPlace(session, add, spinner, hisName);
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_friend));
        timer.stop();
    }

    @Test
    public void aUserKnownOnlyToTheServerIsShownAndChatOpensWithHim() throws Exception {
        ActivityProfileFromAvartar page = Robolectric.buildActivity(ActivityProfileFromAvartar.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProfileFromAvartar.class).putExtra("user_id", bob)).setup().get();
        final TextView name = (TextView) page.findViewById(R.id.tv_name_profileright);
        StandInSession.await(() -> name.getText().toString().contains("Bob"));
        // He wrote no summary; his page shows the sign of the birthday he registered (17 May), beside his age.
        TextView sign = page.findViewById(R.id.tv_horoscope_profileright);
        StandInSession.await(() -> "Taurus".equals(sign.getText().toString()));
        assertTrue(sign.isShown() && page.findViewById(R.id.iv_horoscope).isShown());

        Touch.tap(page.findViewById(R.id.ll_bottom_chat_profile));
        StandInSession.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(new ChatRoomIntent(page).getIntent().getComponent(), chat.getComponent());
        assertEquals(true, session.standIn.log.stream().anyMatch(r -> r.endsWith("/v2/TravelUsersGet")));
    }

    @Test
    public void aHostsPageOpenedAgainListsEachStayAndPlanOnceAndHasNoMoreHostings() throws Exception {
        TravelUsers.post(session, bob, "AddTravelProfile", "going_to_country", "IT");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityProfileFromAvartar.class).putExtra("user_id", bob);
        final ListView plans = (ListView) Robolectric.buildActivity(ActivityProfileFromAvartar.class, open).setup().get().findViewById(R.id.lv_travelplan_list);
        StandInSession.await(() -> plans.getAdapter() != null);
        // a second stay since: the page opened again shows the kept answer (one stay), then the live one (two)
        TravelUsers.post(session, bob, "AddHostProfile", "host_country", "IT");
        ActivityProfileFromAvartar page = Robolectric.buildActivity(ActivityProfileFromAvartar.class, open).setup().get();
        final ListView stays = (ListView) page.findViewById(R.id.lv_hosting_list);
        StandInSession.await(() -> stays.getAdapter() != null && stays.getAdapter().getCount() >= 2);
        assertEquals(2, stays.getAdapter().getCount());
        assertEquals(1, ((ListView) page.findViewById(R.id.lv_travelplan_list)).getAdapter().getCount());
        Touch.tap(page.findViewById(R.id.ll_readmore_hosting_profile));
        assertEquals(page.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
    }

    /** From a place found in the search, another place typed on its hosts screen and sent with Enter at once is the one searched. */
    @Test
    public void aPlaceTypedAndEnteredAtOnceOnTheHostsScreenIsTheOneSearched() throws Exception {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.recycler_view_search_history);
        ((EditText) search.findViewById(R.id.et_search_context)).setText("france");
        StandInSession.await(() -> rows.getAdapter().getItemCount() > 0 && rows.getAdapter().getItemCount() < 7);
        ShadowLooper.idleMainLooper();
        ActivityTravel travel = Robolectric.buildActivity(ActivityTravel.class, TravelJobTest.opens(search, rows.getChildAt(0), ActivityTravel.class)).setup().get();
        travel.searchInput.setText("Lisbon");
        travel.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Lisbon", travel.searchInput.getCounty().country_en);
    }

    @Test
    public void placeSearchWithNothingPopularShowsTheCountriesAgainWhenCleared() throws Exception {
        session.standIn.travel.table("hosting").clear();
        session.standIn.travel.table("trip").clear();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.recycler_view_search_history);
        EditText box = (EditText) search.findViewById(R.id.et_search_context);
        StandInSession.settle();
        box.setText("par");
        box.setText("");
        // The seven countries the stand-in knows, no popular row.
        StandInSession.await(() -> rows.getAdapter().getItemCount() == 7);
    }

    @Test
    public void placeSearchWithNothingPopularShowsTheCountriesAtOnce() throws Exception {
        session.standIn.travel.table("hosting").clear();
        session.standIn.travel.table("trip").clear();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.recycler_view_search_history);
        // The seven countries the stand-in knows, no popular row, before anything is typed.
        StandInSession.await(() -> rows.getAdapter().getItemCount() == 7);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aRegionFoundInThePlaceSearchListsItsCities() throws Exception {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.recycler_view_search_history);
        // On a phone the popular places and the countries show several rows at once, as does the region found.
        StandInSession.await(() -> rows.getAdapter().getItemCount() > 2);
        ShadowLooper.idleMainLooper();
        assertTrue(rows.getChildCount() > 2);
        ((EditText) search.findViewById(R.id.et_search_context)).setText("ile-de");
        StandInSession.await(() -> rows.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        assertTrue(rows.getChildAt(0).getHeight() < rows.getHeight() / 2);
        Touch.tap(rows.getChildAt(0).findViewById(R.id.iv_zone_expand));

        ActivityGetLocation picker = Robolectric.buildActivity(ActivityGetLocation.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        final ListView cities = (ListView) picker.getSupportFragmentManager().findFragmentByTag("CITY").getView().findViewById(R.id.lv_list);
        StandInSession.await(() -> cities.getAdapter().getCount() == 1);
        View paris = cities.getAdapter().getView(0, null, cities);
        assertEquals("Paris", ((TextView) paris.findViewById(R.id.tv_name_en)).getText().toString());
    }

    /** In the place picker a country typed by its own name, longer than its English one, is found and chosen whole, with its id. */
    @Test
    public void aCountryTypedByItsLocalNameInThePlacePickerIsChosenWithItsId() throws Exception {
        ActivityGetLocation picker = Robolectric.buildActivity(ActivityGetLocation.class).setup().get();
        final ListView countries = (ListView) picker.getSupportFragmentManager().findFragmentByTag("COUNTRY").getView().findViewById(R.id.lv_list);
        StandInSession.await(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 1);
        ((EditText) picker.findViewById(R.id.et_search_context)).setText("deutschl");
        StandInSession.await(() -> countries.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        View germany = countries.getChildAt(0);
        assertEquals("Germany", ((TextView) germany.findViewById(R.id.tv_name_en)).getText().toString());
        Touch.tap(germany.findViewById(R.id.area_layout));
        StandInSession.settle();
        Touch.tap(picker.getSupportFragmentManager().findFragmentByTag("PROVINCE").getView().findViewById(R.id.view_head));
        assertEquals("276", ((ActivityGetLocationData) shadowOf(picker).getResultIntent().getParcelableExtra("location")).getSource());
    }

    /** From the start Ann opens the popular countries by touch: France groups Bob's stay with no city as "other"; Spain's Barcelona shows Bob's and Cid's stays side by side, each whole once scrolled to and opening its stay. */
    @Test
    public void aPopularCountryListsItsHosts() throws Exception {
        String cid = TravelUsers.other(session, "Cid");
        TravelUsers.post(session, bob, "AddHostProfile", "host_country", "ES", "host_city", "Barcelona");
        TravelUsers.post(session, cid, "AddHostProfile", "host_country", "ES", "host_city", "Barcelona");
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StandInSession.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        StandInSession.await(() -> manage.findViewById(R.id.viewHotDestination) != null && manage.findViewById(R.id.viewHotDestination).isShown());
        Intent open = TravelJobTest.opens(manage, manage.findViewById(R.id.viewHotDestination).findViewById(R.id.ll_title), ActivityPopularCountry.class);
        ActivityPopularCountry countries = Robolectric.buildActivity(ActivityPopularCountry.class, open).setup().get();
        // Bob's stay in France names no city: the group the app calls "other"
        assertEquals(1, hosts(country(countries, "France")).getChildCount());
        ActivityPopularCountryDetail spain = country(countries, "España");
        ViewGroup hosts = hosts(spain);
        assertEquals(2, hosts.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = hosts.getChildAt(i), photo = row.findViewById(R.id.iv_head);
            Intent stay = TravelJobTest.opens(spain, row, ActivityHostDetail.class);
            Rect seen = new Rect();
            assertTrue(photo.getGlobalVisibleRect(seen) && seen.width() == photo.getWidth());
            // his name and place each read on one line, whole on screen
            for (View text : new View[] {row.findViewById(R.id.tv_name), row.findViewById(R.id.tv_area)})
                assertTrue(text.getGlobalVisibleRect(seen) && seen.width() == text.getWidth() && ((TextView) text).getLineCount() == 1);
            assertEquals(i == 0 ? bob : cid, stay.getStringExtra("user_id"));
        }
    }

    /** Taps the country's row in the popular countries and returns its page once it shows its one city. */
    private static ActivityPopularCountryDetail country(ActivityPopularCountry countries, String country) throws Exception {
        final RecyclerView list = (RecyclerView) countries.findViewById(R.id.recycler_view);
        StandInSession.await(() -> list.getAdapter() != null && list.getChildCount() > 1);
        ShadowLooper.idleMainLooper();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (country.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_area)).getText().toString()))
                row = list.getChildAt(i);
        ActivityPopularCountryDetail detail = Robolectric.buildActivity(ActivityPopularCountryDetail.class,
                TravelJobTest.opens(countries, row, ActivityPopularCountryDetail.class)).setup().get();
        final RecyclerView cities = (RecyclerView) detail.findViewById(R.id.recycler_view);
        StandInSession.await(() -> cities.getAdapter().getItemCount() == 1 && cities.getChildCount() == 1);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /** The row of hosts of the page's first city. */
    private static ViewGroup hosts(ActivityPopularCountryDetail detail) {
        return (ViewGroup) ((RecyclerView) detail.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.ll_parent);
    }

    /** France's hosts by nationality: another one (United Kingdom) lists nobody, Bob's (United States, as he registered) him, and his page names it. */
    @Test
    public void hostSearchByNationalityListsTheHostsOfIt() throws Exception {
        ActivityTravel travel = Robolectric.buildActivity(ActivityTravel.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTravel.class).putExtra("search_location", france())).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) travel.findViewById(R.id.lv_host_list);
        StandInSession.await(() -> list.getRefreshableView().getChildCount() > 1);
        View none = travel.findViewById(R.id.iv_no_find);
        filterByNationality(travel, "GB");
        StandInSession.await(() -> none.isShown() && !list.isShown());
        // the filter keeps the nationality picked: it is taken off and Bob's picked
        filterByNationality(travel, "GB", "US");
        StandInSession.await(() -> list.isShown() && !none.isShown() && list.getRefreshableView().getChildCount() > 1);
        View row = list.getRefreshableView().getChildAt(1);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        ActivityProfileFromAvartar page = Robolectric.buildActivity(ActivityProfileFromAvartar.class,
                TravelJobTest.opens(travel, row.findViewById(R.id.iv_head), ActivityProfileFromAvartar.class)).setup().get();
        final TextView nation = (TextView) page.findViewById(R.id.tv_nation_profileright);
        StandInSession.await(() -> "United States".equals(nation.getText().toString()));
    }

    private static void filterByNationality(ActivityTravel travel, String... taps) throws Exception {
        filterByNationality(travel, ActivityFindHost.class, R.id.findhost_nationality, taps);
    }

    /** A search's filter by touch: the nationalities' rows (by code) tapped in its picker, Ok, then the filter's Ok hands it to the search. */
    private static void filterByNationality(Activity travel, Class<? extends Activity> screen, int field, String... taps) throws Exception {
        Touch.tap(travel.findViewById(R.id.iv_search_exact));
        Intent filter = shadowOf(travel).getNextStartedActivityForResult().intent;
        Activity find = Robolectric.buildActivity(screen, filter).setup().get();
        Touch.tap(find.findViewById(field));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String code : taps)
            RegistrationFullJobTest.choose((CountryItem country) -> code.equals(country.getCode()));
        Touch.tap(picker, find.getString(R.string.ok));
        Touch.tap(find.findViewById(R.id.btn_travel_ok));
        shadowOf(travel).receiveResult(filter, Activity.RESULT_OK, shadowOf(find).getResultIntent());
    }

    @Test
    public void travellerSearchWithAnyFiltersListsTheStoredTrip() throws Exception {
        TravelUsers.post(session, bob, "AddTravelProfile", "going_to_country", "FR", "arrival_date", "2030-05-01");
        ActivityHost host = Robolectric.buildActivity(ActivityHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHost.class).putExtra("search_location", france())).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.lv_list);
        StandInSession.await(() -> HostingAddHostTest.rows(list) != null && HostingAddHostTest.rows(list).getCount() == 1);

        Touch.tap(host.findViewById(R.id.iv_search_exact));
        Intent filter = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityFindTravel find = Robolectric.buildActivity(ActivityFindTravel.class, filter).setup().get();
        Touch.tap(find.findViewById(R.id.btn_travel_ok));
        Intent chosen = shadowOf(find).getResultIntent();
        assertEquals("", chosen.getStringExtra("email_flag"));
        int before = session.standIn.log.size();
        shadowOf(host).receiveResult(filter, Activity.RESULT_OK, chosen);
        StandInSession.await(() -> session.standIn.log.size() > before);
        StandInSession.settle();
        assertEquals(1, HostingAddHostTest.rows(list).getCount());
        // Bob is from the United States: British travellers are nobody, said amid the empty view, and gone once Bob is found again
        View none = host.findViewById(R.id.no_data), empty = host.findViewById(R.id.iv_nofind_host);
        filterByNationality(host, ActivityFindTravel.class, R.id.findtravel_nationality, "GB");
        StandInSession.await(() -> none.isShown() && HostingAddHostTest.rows(list).getCount() == 0);
        assertEquals(empty.getWidth(), none.getLeft() + none.getRight(), 1);
        assertEquals(empty.getHeight(), none.getTop() + none.getBottom(), 1);
        filterByNationality(host, ActivityFindTravel.class, R.id.findtravel_nationality, "GB");
        StandInSession.await(() -> !none.isShown() && HostingAddHostTest.rows(list).getCount() == 1);
    }

    /** A nationality picked in the travellers' filter and then cleared is not sent with its Ok. */
    @Test
    public void travellerFilterClearedSendsNoNationality() throws Exception {
        ActivityHost host = Robolectric.buildActivity(ActivityHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHost.class).putExtra("search_location", france())).setup().get();
        Touch.tap(host.findViewById(R.id.iv_search_exact));
        ActivityFindTravel find = Robolectric.buildActivity(ActivityFindTravel.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        Touch.tap(find.findViewById(R.id.findtravel_nationality));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RegistrationFullJobTest.choose((CountryItem country) -> "GB".equals(country.getCode()));
        Touch.tap(picker, find.getString(R.string.ok));
        Touch.tap(find.findViewById(R.id.btn_travel_cancel));
        Touch.tap(find.findViewById(R.id.btn_travel_ok));
        assertEquals("", shadowOf(find).getResultIntent().getStringExtra("nationality"));
    }

    /** Waits until the picked photo (black, as a JPEG nearly so) shows in the view, faded in. */
    private static void awaitPhoto(View photo) throws Exception {
        StandInSession.await(() -> {
            colour(photo); // a first draw starts the fade-in
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            int drawn = colour(photo);
            return drawn >>> 24 == 0xFF && (drawn & 0xF0F0F0) == 0;
        });
    }

    /** The list's first row shows Bob's photo with his name beside it, and is at most a third of the list high. */
    private static View rowShowsThePhotoBesideTheName(ListView list) throws Exception {
        View row = list.getChildAt(1), photo = row.findViewById(R.id.iv_head), name = row.findViewById(R.id.tv_name);
        awaitPhoto(photo);
        int[] at = new int[2], nameAt = new int[2];
        photo.getLocationInWindow(at);
        name.getLocationInWindow(nameAt);
        assertTrue(at[0] + photo.getWidth() <= nameAt[0] && row.getHeight() * 3 <= list.getHeight());
        assertEquals("Bob", ((TextView) name).getText().toString());
        return row;
    }

    /** The colour amid a view as drawn. */
    static int colour(View view) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static CountryAndCityBean.County france() {
        CountryAndCityBean.County france = new CountryAndCityBean.County();
        france.code = "FR";
        france.country = france.country_en = "France";
        return france;
    }

    /** Opened from the application context, which its NEW_TASK branch allows, the place picker starts in a new task. */
    @Test
    public void thePlacePickerOpensFromTheApplicationContext() {
        ActivitySearch.startForResult(RuntimeEnvironment.getApplication(), "ActivityAddTrip", 2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("ActivityAddTrip", started.getStringExtra("from"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }
}
