package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.fragments.FavouritesJobTest;
import com.zenvitor.android.bean.CountryAndCityBean;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Requests for a stay: the app's traveller sends one from the request form, as the host's page
 * opens it; and the app's host answers a traveller's request on the pending request screen, as the
 * hosting lists open it, or invites a traveller from his page through the hosting chooser. The
 * stand-in's bill follows. The host adds a traveller as a favourite from his page, and removes him.
 */
@RunWith(RobolectricTestRunner.class)
public class HostingInviteTest {
    private StandInSession session;
    private String me, other;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        // Bob makes his account in the app and signs out; Ann completes hers there, which inviting asks for
        other = session.signUp("bob@example.org", "secret1", "Bob");
        SessionManager.logoutAccount(other);
        me = session.signUp("ann@example.org", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private String plan(String user, String action) throws Exception {
        return TravelUsers.first(TravelUsers.post(session, user, action, "host_country", "FR", "going_to_country", "FR",
                "arrival_date", "2030-05-01", "departure_date", "2030-05-04"), "insert_status");
    }

    @Test
    public void travellerRequestsAStayFromTheHostPage() throws Exception {
        VerifyPhoneJobTest.verify(session, new Intent(RuntimeEnvironment.getApplication(), ActivityVerifyPhone.class), "2025550143");
        TravelUsers.post(session, me, "AddTravelProfile", "going_to_country", "FR", "going_to_city", "Paris", "service", "1",
                "arrival_date", "2030-05-01", "departure_date", "2030-05-04");
        String hosting = plan(other, "AddHostProfile");
        ActivityHostDetail page = Robolectric.buildActivity(ActivityHostDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityHostDetail.class).putExtra("host_id", hosting).putExtra("user_id", other)).setup().get();
        TextView name = page.findViewById(R.id.tv_name_detailright);
        StandInSession.await(() -> "Bob".equals(name.getText().toString()));
        shadowOf(page).clearNextStartedActivities();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Touch.tap(page.findViewById(R.id.ll_see_fullprofile_host));
        assertTrue(page.findViewById(R.id.sv_host_profile).getScrollY() > 0);
        assertEquals(ActivityProfileFromAvartar.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Touch.tap(page.findViewById(R.id.ll_bottom_chat));
        assertNotNull(shadowOf(page).getNextStartedActivity());
        Touch.tap(page.findViewById(R.id.ll_bottom_request));
        StandInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sp) != null);
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_dialog_ok);
        ActivityRequestHost form = Robolectric.buildActivity(ActivityRequestHost.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_messagectx_request)).setText("May I stay?");
        // The four services read apart, and a touch changes the picture of the one touched.
        java.util.Set<Integer> services = new java.util.HashSet<>();
        for (int service : new int[] {R.id.iv_service_bed, R.id.iv_service_coffee, R.id.iv_service_guide, R.id.iv_service_consult})
            services.add(colour(form.findViewById(service)));
        assertEquals(4, services.size());
        int coffee = colour(form.findViewById(R.id.iv_service_coffee));
        Touch.tap(form.findViewById(R.id.iv_service_coffee));
        assertTrue(coffee != colour(form.findViewById(R.id.iv_service_coffee)));
        Touch.tap(form.findViewById(R.id.tv_request_commit));
        StandInSession.await(() -> !session.standIn.travel.table("bill").isEmpty());

        Map<String, Object> bill = session.standIn.travel.table("bill").get(0);
        assertEquals("0", bill.get("bill_status"));
        assertEquals(me, bill.get("traveler_user_id"));
        assertEquals(other, bill.get("hoster_user_id"));
        assertEquals("2030-05-01 00:00:00", bill.get("arrival_date"));
        assertEquals("May I stay?", ((List<Map<String, Object>>) bill.get("bill_message")).get(0).get("bill_message"));
    }

    @Test
    public void hostInvitesATravellerThroughTheChooser() throws Exception {
        Map<String, Object> bill = invite("2030-05-01", "2030-05-01", R.id.btn_dialog_ok);
        // the form opened on the trip's dates, not the stay's
        assertEquals("2030-05-04 00:00:00", bill.get("departure_date"));
    }

    @Test
    public void anInvitationForATripUnderWayRunsFromTodayToItsDeparture() throws Exception {
        String today = DateFormatter.formatDate(new Date());
        // made through the chooser's add-plan row: a new stay in the trip's place
        Map<String, Object> bill = invite("2020-05-01", today, R.id.add_new_plan);
        assertEquals(today + " 00:00:00", bill.get("arrival_date"));
        assertEquals("2030-05-04 00:00:00", bill.get("departure_date"));
        // the host's stays list shows that stay with its city
        ActivityManageHost manage = Robolectric.buildActivity(ActivityManageHost.class).setup().get();
        final PullToRefreshListView stays = (PullToRefreshListView) manage.findViewById(R.id.lv_manage_list);
        StandInSession.await(() -> shows(stays, "Lisbon"));
    }

    /** Ann, a host, adds Bob from his trip's page, the spinner in the add control, and sees him a favourite; she removes him (Yes) and adds him again. */
    @Test
    public void hostAddsATravellerAsFavouriteFromHisTripAndRemovesHim() throws Exception {
        plan(me, "AddHostProfile");
        ActivityHostToTravelerDetail page = Robolectric.buildActivity(ActivityHostToTravelerDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityHostToTravelerDetail.class).putExtra("travel_id", plan(other, "AddTravelProfile")).putExtra("user_id", other)).setup().get();
        TextView name = page.findViewById(R.id.tv_name_detailright);
        StandInSession.await(() -> "Bob".equals(name.getText().toString()));
        View add = page.findViewById(R.id.ll_bottom_add), spinner = page.findViewById(R.id.progressFavorite);
        ImageView icon = page.findViewById(R.id.iv_bottom_add);
        FavouritesJobTest.tapShowsTheSpinnerInItsPlace(session, add, spinner, name);
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_friend));
        session.afterAPoll();
        Touch.tap(add);
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ProgramHelper.getContextString(R.string.yes));
        assertTrue(spinner.isShown() && !icon.isShown());
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_nofriend));
        FavouritesJobTest.tapShowsTheSpinnerInItsPlace(session, add, spinner, name);
        StandInSession.await(() -> FavouritesJobTest.showsIcon(icon, R.drawable.ic_bottom_friend));
    }

    /** Whether a view shown under this one reads a text holding these words. */
    private static boolean shows(View view, String words) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(words))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), words))
                    return true;
        return false;
    }

    /** The host invites Bob for his trip to Lisbon from arrival to 2030-05-04, through the chooser's button; the form opens on shown. */
    private Map<String, Object> invite(String arrival, String shown, int button) throws Exception {
        // inviting asks for a verified phone too (trust score), verified through the app's own screens
        VerifyPhoneJobTest.verify(session, new Intent(RuntimeEnvironment.getApplication(), ActivityVerifyPhone.class), "2025550143");
        TravelUsers.post(session, me, "AddHostProfile", "host_country", "PT", "start_date", "2030-06-01", "end_date", "2030-06-09",
                "service", "1", "gallery", "[{\"url\":\"room.jpg\"}]");
        String trip = TravelUsers.first(TravelUsers.post(session, other, "AddTravelProfile", "going_to_country", "PT", "going_to_city", "Lisbon",
                "arrival_date", arrival, "departure_date", "2030-05-04", "guest_count", "1"), "insert_status");
        // the host finds Bob's trip among the travellers going to Portugal and opens it
        CountryAndCityBean.County portugal = new CountryAndCityBean.County();
        portugal.code = "PT";
        portugal.country = portugal.country_en = "Portugal";
        ActivityHost search = Robolectric.buildActivity(ActivityHost.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityHost.class).putExtra("search_location", portugal)).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv_list)).getRefreshableView();
        StandInSession.await(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount() && rows.getChildCount() > 1);
        Touch.tap(rows.getChildAt(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a row's click follows its pressed time
        ActivityHostToTravelerDetail detail = Robolectric.buildActivity(ActivityHostToTravelerDetail.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        final View invite = detail.findViewById(R.id.lt_bottom_invite);
        StandInSession.await(invite::hasOnClickListeners);
        Touch.tap(invite);
        StandInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sp) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(1, ((Spinner) chooser.findViewById(R.id.dialog_sp)).getCount());
        Touch.tap(chooser.getWindow().getDecorView(), button);

        Intent next = shadowOf(detail).getNextStartedActivity();
        ActivityInviteWithAccommodation form = Robolectric.buildActivity(ActivityInviteWithAccommodation.class, next).setup().get();
        assertEquals(DateFormatter.formatForDisplay(form.getProfile(), shown),
                ((TextView) form.findViewById(R.id.tv_arrivaldate_withright)).getText().toString());
        // a new stay has no services yet: the host offers a bed
        if (button == R.id.add_new_plan)
            Touch.tap(form.findViewById(R.id.iv_service_bed));
        ((EditText) form.findViewById(R.id.tv_address_withright)).setText("1 Rua Augusta, Lisbon");
        ((EditText) form.findViewById(R.id.tv_tel_withright)).setText("+351 912345678");
        Touch.tap(form.findViewById(R.id.ll_commit_invite_with));
        StandInSession.await(() -> !session.standIn.travel.table("bill").isEmpty());
        Map<String, Object> bill = session.standIn.travel.table("bill").get(0);
        assertEquals(me, bill.get("hoster_user_id"));
        assertEquals(trip, bill.get("travel_id"));
        return bill;
    }

    private String request(String guests) throws Exception {
        Map<String, Object> sent = TravelUsers.post(session, other, "TravelerSendRequestToHoster", "TravelId", plan(other, "AddTravelProfile"),
                "HostId", plan(me, "AddHostProfile"), "TravelUserId", other, "HostUserId", me, "message", "Hi", "guest_count", guests,
                "arrival_date", "2030-05-01", "departure_date", "2030-05-04", "service", "2", "going_to_country", "FR");
        return String.valueOf(sent.get("bill_id"));
    }

    private ActivityHostPendingRequest open(String billId) throws Exception {
        ActivityHostPendingRequest screen = Robolectric.buildActivity(ActivityHostPendingRequest.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHostPendingRequest.class).putExtra("bill_id", billId)).setup().get();
        final View bar = screen.findViewById(R.id.ll_bottom);
        StandInSession.await(() -> bar.getVisibility() == View.VISIBLE);
        return screen;
    }

    private String status(String billId) {
        return String.valueOf(session.standIn.travel.row("bill", billId).get("bill_status"));
    }

    @Test
    public void hostAcceptsARequest() throws Exception {
        String bill = request("2");
        ActivityHostPendingRequest screen = open(bill);
        Touch.tap(screen.findViewById(R.id.tv_accept));
        TravelInviteTest.reply("Welcome!");
        StandInSession.await(screen::isFinishing);
        assertEquals("1", status(bill));
    }

    @Test
    public void hostDeclinesARequestAndSeesItFinished() throws Exception {
        String bill = request("2");
        ActivityHostPendingRequest screen = open(bill);
        Touch.tap(screen.findViewById(R.id.tv_decline));
        TravelInviteTest.reply("Sorry, busy");
        final View finished = screen.findViewById(R.id.tv_finished);
        StandInSession.await(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals("-2", status(bill));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void hostOpensHerRequestsListWithARequestSentWithTheGuestPickerUntouched() throws Exception {
        // the request form sends its guest row's "Select" when the picker is left alone
        request("Select");
        ListView rows = requests();
        StandInSession.await(() -> rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(R.id.tv_name) != null
                && "Bob".equals(((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString()));
        StandInSession.settle(); // the list keeps its rows meanwhile
        // the next visit draws the rows the list kept, with the traveller's name, while the stand-in has yet to answer
        synchronized (session.standIn.travel) {
            ListView kept = requests();
            StandInSession.await(() -> kept.getChildCount() > 1
                    && "Bob".equals(((TextView) kept.getChildAt(1).findViewById(R.id.tv_name)).getText().toString()));
        }
    }

    /** The colour of a service's picture as it shows now. */
    private static int colour(View service) {
        return ((android.graphics.drawable.GradientDrawable) ((android.widget.ImageView) service).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** The host's requests tab, opened by touch on her hosting screen: its list. */
    private static ListView requests() {
        ActivityManageHost manage = Robolectric.buildActivity(ActivityManageHost.class).setup().get();
        Touch.tap(manage.findViewById(R.id.ll_right));
        return ((PullToRefreshListView) manage.getSupportFragmentManager().findFragmentByTag("HOSTPlaning").getView()
                .findViewById(R.id.lv_manage_list)).getRefreshableView();
    }
}
