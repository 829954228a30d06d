package com.zenvitor.android.servers.translate;

import static org.junit.Assert.assertEquals;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.SessionManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Translation job: the signed-in profile's translator asks the web translator, whose outside
 * hosts give nothing here, then the relay's translate method; the stand-in has no translation
 * service and answers the text as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseTranslateJobTest {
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
    public void textGoesToTheRelaysTranslateMethodAndItsAnswerIsDelivered() throws Exception {
        AtomicReference<Translation> result = new AtomicReference<>();
        new TranslationDispatcher(SessionManager.getCurrentAccount()) {
            @Override
            public void onTranslated(String text, String from, String to, Translation translation) {
                result.set(translation);
            }
        }.translate("good morning", "en", "de");
        StandInSession.await(() -> result.get() != null);
        assertEquals("good morning", result.get().getText());
        assertEquals(1, session.standIn.log.stream().filter(r -> r.endsWith("method=translate")).count());
    }
}
