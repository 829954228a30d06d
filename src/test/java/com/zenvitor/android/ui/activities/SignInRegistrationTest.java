package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Creating an account from the facade: an e-mail the stand-in does not know leads to the create
 * screen, whose name and password go to the account server as a new user; the completion screen
 * enters the main screen.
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
    public void newEmailCreatesTheAccountAndEntersTheMainScreen() throws Exception {
        final ActivityFacadeNew facade = StandInSession.openFacade("ann@example.com");
        await(() -> facade.findViewById(R.id.etxtName) != null);
        // The empty name field says what it takes.
        Touch.tap(facade.findViewById(R.id.etxtName));
        assertEquals(facade.getString(R.string.your_username), ((EditText) facade.findViewById(R.id.etxtName)).getHint().toString());
        ((EditText) facade.findViewById(R.id.etxtName)).setText("Ann");
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        Touch.tap(facade.findViewById(R.id.btnNext));
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);

        Map<String, Object> ann = session.standIn.account.userByEmail("ann@example.com");
        assertEquals("ann@example.com", ann.get("email"));
        assertEquals("Ann", ((Map<?, ?>) ann.get("publicBase")).get("firstName"));
        // Only a hash of the password left the device: the one sign-in sends.
        assertEquals(StandInSession.hash("ann@example.com", "secret1"), ann.get("passwordHash"));
        assertEquals("ann@example.com", SessionManager.getCurrentAccount().getDetails().getEmail());
        // A finished registration opens the completion screen, not the main screen.
        Intent complete = shadowOf(facade).getNextStartedActivity();
        assertEquals(ActivityRegistrationComplete.class.getName(), complete.getComponent().getClassName());
        // Enter waits for the chat relay's state, then opens the main screen.
        final ActivityRegistrationComplete registered = Robolectric.buildActivity(ActivityRegistrationComplete.class, complete).setup().get();
        await(() -> registered.findViewById(R.id.btnEnterZenviTor) != null);
        Touch.tap(registered.findViewById(R.id.btnEnterZenviTor));
        await(() -> shadowOf(registered).peekNextStartedActivity() != null);
        assertEquals(ActivityManage.class.getName(), shadowOf(registered).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedStateOfTheCreateScreenKeepsNoPassword() throws Exception {
        final ActivityFacadeNew facade = StandInSession.openFacade("bob@example.com");
        await(() -> facade.findViewById(R.id.etxtName) != null);
        ((EditText) facade.findViewById(R.id.etxtName)).setText("Bob");
        ((EditText) facade.findViewById(R.id.etxtPassword)).setText("secret1");
        Touch.tap(facade.findViewById(R.id.btnNext));
        await(() -> shadowOf(facade).peekNextStartedActivity() != null);
        // Leaving for the completion screen saves the facade's state: the typed password is not in its data.
        Bundle saved = new Bundle();
        facade.onSaveInstanceState(saved);
        assertFalse(saved.getString("FragmentData").contains("secret1"));
    }
}
