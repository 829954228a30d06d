package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Offering a stay: the host plan form, as FragmentManageHost opens it, sends AddHostProfile with
 * the place, dates and contact the user entered.
 */
@RunWith(RobolectricTestRunner.class)
public class HostingAddHostTest {
    private HostingSession session;

    @Before
    public void setUp() throws Exception {
        session = new HostingSession("u1");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private ActivityAddHost openFormAndPickFrance() throws Exception {
        ActivityAddHost activity = Robolectric.buildActivity(ActivityAddHost.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAddHost.class)).setup().get();
        activity.findViewById(R.id.tv_address).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());

        ActivityGetLocationData place = new ActivityGetLocationData();
        place.setType(0);
        place.setAddress("FR");
        place.setAddressLine("France");
        place.setCity("France");
        place.setSource("area-7");
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("location", place));
        Map<String, String> check = session.await("CheckProfileCity");
        assertNotNull(check);
        assertEquals("FR", check.get("country"));
        assertEquals("u1", check.get("UserId"));
        session.settle();
        return activity;
    }

    @Test
    public void submitSendsTheEnteredPlanAndCloses() throws Exception {
        session.replies.put("CheckProfileCity", "{\"status\":\"0\"}");
        session.replies.put("AddHostProfile", "{\"list\":[{\"insert_status\":\"succ\"}]}");
        ActivityAddHost activity = openFormAndPickFrance();

        ((EditText) activity.findViewById(R.id.et_host_address)).setText("12 Rue Verte");
        ((EditText) activity.findViewById(R.id.et_host_phone)).setText("5550101");
        activity.findViewById(R.id.tv_bottom).performClick();

        Map<String, String> add = session.await("AddHostProfile");
        assertNotNull(add);
        assertEquals("FR", add.get("host_country"));
        assertEquals("area-7", add.get("AreaId"));
        assertEquals("12 Rue Verte", add.get("address"));
        assertEquals("5550101", add.get("phone"));
        assertEquals("u1", add.get("UserId"));
        assertFalse(add.get("start_date").isEmpty());
        session.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPhoneStopsTheSubmitWithAHint() throws Exception {
        session.replies.put("CheckProfileCity", "{\"status\":\"0\"}");
        ActivityAddHost activity = openFormAndPickFrance();

        ((EditText) activity.findViewById(R.id.et_host_address)).setText("12 Rue Verte");
        activity.findViewById(R.id.tv_bottom).performClick();
        session.settle();
        assertEquals(activity.getString(R.string.add_host_phone_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(session.all("AddHostProfile").isEmpty());
        assertFalse(activity.isFinishing());
    }
}
