package com.zenvitor.android.ui.activities;

import com.zenvitor.android.StandInSession;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/**
 * Completing the profile: an account whose first three steps were filled earlier opens on the
 * hosting step, shows steps 3 and 2 on the way back, and "Update account" saves it and reaches the
 * documents step.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFullJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static ActivityRegistrationFull open(String step) throws Exception {
        ActivityRegistrationFull activity = Robolectric.buildActivity(ActivityRegistrationFull.class).setup().get();
        StandInSession.await(() -> activity.getSupportFragmentManager().findFragmentByTag(step) != null
                && activity.getSupportFragmentManager().findFragmentByTag(step).getView() != null);
        return activity;
    }

    @Test
    public void updateAccountOnTheHostingStepReachesTheDocumentsStep() throws Exception {
        Map<String, Object> user = session.user("ann@example.com", "secret1", "Ann");
        AccountApi.section(user, "publicBase").putAll(Json.map("gender", 2, "avatarUrl", session.standIn.url() + "/files/ann.jpg",
                "nationality", "US", "location", "US", "langsNative", Arrays.asList(Json.map("locale", "en", "rating", 5, "type", 1))));
        AccountApi.section(user, "privateBase").put("regFields", 0x23E);
        session.signIn("ann@example.com", "secret1");

        ActivityRegistrationFull activity = open("FULL4");
        activity.findViewById(R.id.btnBack).performClick();
        StandInSession.await(() -> activity.findViewById(R.id.txtNativeLang) != null);
        activity.findViewById(R.id.btnBack).performClick();
        StandInSession.await(() -> activity.findViewById(R.id.pnlNationality) != null);

        ActivityRegistrationFull again = open("FULL4");
        again.findViewById(R.id.btnUpdateAccount).performClick();
        // Saved, the account is read back from the server and the documents step shows.
        StandInSession.await(() -> again.findViewById(R.id.btnProvideNow) != null);
    }
}
