package com.zenvitor.android.ui.activities;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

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
        // Ann makes her account in the app, enters it from the completion screen, and signs out, her device
        // session closed (it would poll the next test's stand-in)
        session.signUp("ann@example.com", "secret1", "Ann");
        await(() -> AppConfig.instance.getUserSettings().isShowRegistrationComplete()); // the completion screen, once signed in
        Intent complete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final ActivityRegistrationComplete registered = Robolectric.buildActivity(ActivityRegistrationComplete.class, complete).setup().get();
        await(() -> registered.findViewById(R.id.btnEnterZenviTor) != null);
        Touch.tap(registered.findViewById(R.id.btnEnterZenviTor));
        await(() -> shadowOf(registered).peekNextStartedActivity() != null);
        session.signOut();
        session.signIn("ann@example.com", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityManage.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
