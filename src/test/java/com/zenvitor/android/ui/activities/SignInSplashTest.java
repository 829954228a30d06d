package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvitor.android.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's splash with an account signed in earlier opens the main screen; without one it
 * opens the sign-in screen (AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInSplashTest {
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
    public void withStoredAccountSplashOpensTheMainScreen() throws Exception {
        session.user("ann@example.com", "secret1", "Ann");
        session.signIn("ann@example.com", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityManage.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
