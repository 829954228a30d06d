package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Creating an account from the facade: an e-mail the stand-in does not know leads to the create
 * screen, whose name and password go to the account server as a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRegistrationTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void newEmailCreatesTheAccountAndOpensRegistrationComplete() throws Exception {
        final ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.etxtName) != null);
        ((EditText) facade.findViewById(R.id.etxtName)).setText("Ann");
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        facade.findViewById(R.id.btnNext).performClick();
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);

        Map<String, Object> ann = session.standIn.account.userByEmail("ann@example.com");
        assertEquals("ann@example.com", ann.get("email"));
        assertEquals("Ann", ((Map<?, ?>) ann.get("publicBase")).get("firstName"));
        // Only a hash of the password left the device: the one sign-in sends.
        assertEquals(StandInSession.hash("ann@example.com", "secret1"), ann.get("passwordHash"));
        assertNotEquals("secret1", ann.get("passwordHash"));
        assertEquals("ann@example.com", SessionManager.getCurrentAccount().getDetails().getEmail());
        // A finished registration opens the completion screen, not the main screen.
        assertEquals(ActivityRegistrationComplete.class.getName(), shadowOf(facade).getNextStartedActivity().getComponent().getClassName());
    }
}
