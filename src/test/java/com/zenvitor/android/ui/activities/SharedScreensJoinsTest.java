package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.HostPending;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.intents.FacadeIntent;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Screens every area shares: the message the splash hands the sign-in screen, a long-press menu,
 * the phone screen opened twice, and a bill's offline copy kept by the booking screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensJoinsTest {
    @Test
    public void sharedScreens() throws Exception {
        StandInSession session = StandInSession.start();
        Application app = StandInSession.bindSessionService();
        Intent handedOver = new FacadeIntent(app).getIntent().putExtra("What", "Connection lost").putExtra("Title", "Signed out");
        Robolectric.buildActivity(ActivityFacadeNew.class, handedOver).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection lost", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        session.signUp("ann@example.com", "secret1", "Ann");
        ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class,
                new BrowserIntent(app).setUrl("http://www.example.com/").getIntent()).setup().get();
        Touch.tap(browser.findViewById(R.id.btnOpenMenu));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertTrue(menu.findViewById(R.id.pnlMenu) != null);

        // the phone screen's country list, on a first and a second visit
        Robolectric.buildActivity(ActivityVerifyPhone.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(ActivityVerifyPhone.class).setup();
        assertTrue(SessionManager.getCurrentAccount().getCountryRepository().getLanguageList().size() > 0);

        // a bill's copy as ActivityMyRequestBooking keeps it: saved under the user, then updated by bill
        assertTrue(LocalDataStore.saveChatInfo(app, "{\"id\":\"88\",\"bill_status\":\"0\"}", SessionManager.getCurrentAccount().getId()));
        assertEquals("88", LocalDataStore.getChatInfo(app, "88").getRequestId());
        assertTrue(LocalDataStore.saveLastChatInfo(app, "{\"id\":\"88\",\"bill_status\":\"1\"}", "88"));
        assertTrue(LocalDataStore.getChatInfo(app, "88").toJsonString().contains("\"bill_status\":\"1\""));
        session.stop();
    }

    @Test
    public void aStaysOfflineBookingsComePageByPage() throws Exception {
        StandInSession session = StandInSession.start();
        Application app = StandInSession.bindSessionService();
        String me = session.signUp("ann@example.com", "secret1", "Ann");
        // twelve accepted bookings of stay 7001, kept as the booking screen's offline copy
        StringBuilder list = new StringBuilder();
        for (int id = 501; id <= 512; id++)
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"host_id\":\"7001\",\"bill_status\":\"1\"}");
        LocalDataStore.importTravelBills(app, "{\"list\":[" + list + "]}", me);
        // ActivityManageHostingBook asks for page 1 first, then 2: the newest ten, then the other two
        List<HostPending> first = LocalDataStore.getRequestsByUser(app, "1", "7001");
        assertEquals(10, first.size());
        assertEquals("512", first.get(0).getPendingId());
        assertEquals("503", first.get(9).getPendingId());
        List<HostPending> second = LocalDataStore.getRequestsByUser(app, "2", "7001");
        assertEquals(2, second.size());
        assertEquals("502", second.get(0).getPendingId());
        assertEquals("501", second.get(1).getPendingId());
        session.stop();
    }
}
