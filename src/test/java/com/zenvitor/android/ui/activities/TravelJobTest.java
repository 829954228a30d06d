package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.bean.ManageTravelPlanBean;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.android.ui.fragments.FragmentManageHost;
import com.zenvitor.android.ui.fragments.FragmentManageTravel;
import com.zenvitor.android.ui.fragments.FragmentManageTravelPlan;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Main screen roles and travel plans, as a signed-in user sees them: the account signs in through
 * the session service, and the travel interface the login names is a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelJobTest {

    private static final String USER_ID = "7001";

    private HttpServer server;
    private String baseUrl;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> replies = new HashMap<>();

    @Before
    public void signIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Map<String, String> form = parseForm(body.toString("UTF-8"));
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null)
                form.putAll(parseForm(query));
            requests.add(form);
            String reply = replies.get(form.get("action"));
            byte[] out = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        replies.put("GetSession", "{\"code\":\"000000\",\"data\":{\"session\":\"s-7001\"}}");

        // The session service as the device binds it.
        Application app = RuntimeEnvironment.getApplication();
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class), service.onBind(null));
        SessionManager.startSessionService(app);
        ShadowLooper.idleMainLooper();

        final String login = "{\"authorization\":\"tok-7001\","
                + "\"userProfile\":{\"publicBase\":{\"userID\":\"" + USER_ID + "\",\"nickname\":\"traveller\",\"firstName\":\"Ann\"},"
                + "\"privateBase\":{\"state\":1}},"
                + "\"endpointData\":{\"travel\":\"" + baseUrl + "\",\"session\":\"" + baseUrl + "\",\"chat\":\"" + baseUrl + "\"}}";
        assertTrue(SessionManager.getService().getSession().loadAccountInfo(
                () -> LoginResponse2.create(200, new HashMap<String, List<String>>(), login.getBytes(StandardCharsets.UTF_8))).getSuccess());
        assertNotNull(SessionManager.getCurrentAccount());
    }

    @After
    public void signOut() {
        SessionManager.clearAccountKey(USER_ID);
        SessionManager.stopSession();
        server.stop(0);
    }

    @Test
    public void mainScreenOpensTheRoleAskedForAndSwitchingStoresIt() {
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityManage.class).putExtra("tab", "HOST")).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(manage) instanceof FragmentManageHost);
        assertEquals("HOST", DisplayFormatter.loadManageRole(USER_ID));

        manage.findViewById(R.id.iv_pinned_role_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(manage) instanceof FragmentManageTravel);
        assertEquals("TRAVEL", DisplayFormatter.loadManageRole(USER_ID));
    }

    @Test
    public void mainScreenWithoutTabOpensTheStoredRole() {
        DisplayFormatter.saveManageRole(USER_ID, "HOST");
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(manage) instanceof FragmentManageHost);
    }

    @Test
    public void addingATripSendsTheChosenPlaceAndCloses() throws Exception {
        replies.put("CheckProfileCity", "{\"status\":\"0\"}");
        replies.put("AddTravelProfile", "{\"list\":[{\"insert_status\":\"succ\"}]}");
        ActivityAddTrip addTrip = Robolectric.buildActivity(ActivityAddTrip.class).setup().get();

        pickFrance(addTrip);
        assertEquals("FR", sent("CheckProfileCity").get("country"));

        addTrip.findViewById(R.id.tv_bottom).performClick();
        waitFor(addTrip::isFinishing);
        Map<String, String> trip = sent("AddTravelProfile");
        assertEquals(USER_ID, trip.get("UserId"));
        assertEquals("tok-7001", trip.get("AuthToken"));
        assertEquals("FR", trip.get("going_to_country"));
        assertEquals("250", trip.get("AreaId"));
        assertEquals(trip.get("arrival_date"), trip.get("departure_date"));
        assertTrue(trip.get("arrival_date").length() > 0);
    }

    @Test
    public void aPlaceAlreadyPlannedIsShownAndNotSentAgain() throws Exception {
        replies.put("CheckProfileCity", "{\"status\":\"1\"}");
        ActivityAddTrip addTrip = Robolectric.buildActivity(ActivityAddTrip.class).setup().get();

        pickFrance(addTrip);
        final View notice = addTrip.findViewById(R.id.ll_notice);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        addTrip.findViewById(R.id.tv_bottom).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(sent("AddTravelProfile"));
        assertTrue(!addTrip.isFinishing());
    }

    private void pickFrance(ActivityAddTrip addTrip) throws Exception {
        addTrip.findViewById(R.id.tv_address).performClick();
        Intent search = shadowOf(addTrip).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
        // The country row as the search screen hands it back.
        ActivityGetLocationData place = new ActivityGetLocationData();
        place.setSource("250");
        place.setAddress("FR");
        place.setAddressLine("France");
        place.setCity("France");
        place.setType(0);
        Bundle extras = new Bundle();
        extras.putParcelable("location", place);
        shadowOf(addTrip).receiveResult(search, Activity.RESULT_OK, new Intent().putExtras(extras));
        waitFor(() -> sent("CheckProfileCity") != null);
    }

    @Test
    public void manageTravelListsThePlansTheServerReturns() throws Exception {
        replies.put("ManageTravelPlans", "{\"code\":\"000000\",\"data\":{\"list\":[{\"id\":\"31\",\"user_id\":\"" + USER_ID
                + "\",\"going_to_country\":\"FR\",\"going_to_city\":\"Paris\",\"arrival_date\":\"2030-05-01\","
                + "\"departure_date\":\"2030-05-09\",\"services\":\"1111\",\"guest_count\":\"2\",\"status\":\"1\","
                + "\"count_booked\":\"0\",\"count_all_booked\":\"0\",\"count_op_read\":\"0\"}]}}");
        ActivityManageTravel manage = Robolectric.buildActivity(ActivityManageTravel.class).setup().get();

        waitFor(() -> sent("ManageTravelPlans") != null);
        assertEquals("1", sent("ManageTravelPlans").get("travelPageNum"));
        final PullToRefreshListView list = (PullToRefreshListView) manage.findViewById(R.id.lv_manage_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && plans(list).getCount() > 0);
        ListAdapter plans = plans(list);
        // One row per plan, then the footer row.
        assertEquals(2, plans.getCount());
        assertEquals("Paris", ((ManageTravelPlanBean.ManageTravelPlan) plans.getItem(0)).going_to_city);
        assertNotNull(plans.getView(0, null, list.getRefreshableView()));
    }

    private static ListAdapter plans(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private Map<String, String> sent(String action) {
        synchronized (requests) {
            for (Map<String, String> form : requests)
                if (action.equals(form.get("action")))
                    return form;
        }
        return null;
    }

    private static Fragment shown(ActivityManage manage) {
        return manage.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Map<String, String> parseForm(String text) throws java.io.UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
