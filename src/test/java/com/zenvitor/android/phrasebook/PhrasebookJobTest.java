package com.zenvitor.android.phrasebook;

import android.app.Activity;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityMomentsCreate;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Phrasebook job: the moment composer's phrasebook button opens the phrasebook page (its search
 * bar and lists), which asks the stand-in's mirror for the phrasebooks of the user's language.
 */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        session.user("ann@example.com", "secret1", "Ann");
        session.signIn("ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void phrasebookPageOpensAndAsksForTheLanguagesBooks() throws Exception {
        Activity composer = Robolectric.buildActivity(ActivityMomentsCreate.class).setup().get();
        StandInSession.await(() -> composer.findViewById(R.id.btnInputPhraseBook) != null);
        composer.findViewById(R.id.btnInputPhraseBook).performClick();
        StandInSession.await(() -> composer.findViewById(R.id.searchView) != null);
        StandInSession.await(() -> session.standIn.log.stream().anyMatch(r -> r.startsWith("GET /v1/phrasebook/lng/")));
    }
}
