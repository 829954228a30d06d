package com.zenvitor.android;

import static com.zenvitor.android.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zenvitor.android.ui.activities.ActivityFacadeNew;
import com.zenvitor.android.ui.activities.ActivitySplash;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (ProgramController, then the launcher ActivitySplash) against the stand-in:
 * with {@code -Dstandin.port=N} the one already running on that port (README), else one started
 * here. With no stored account the splash opens the sign-in screen, whose server is chosen by the
 * stand-in's answer to the account ping.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheApplicationAndSplashOpensSignIn() throws Exception {
        String port = System.getProperty("standin.port");
        StandInSession session = port == null ? StandInSession.start() : null;
        if (port != null)
            StandInSession.pointAt(Integer.parseInt(port));
        try {
            Application app = StandInSession.bindSessionService();
            assertTrue(app instanceof ProgramController);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
            await(() -> shadowOf(splash).peekNextStartedActivity() != null);

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(ActivityFacadeNew.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
            final ActivityFacadeNew facade = Robolectric.buildActivity(ActivityFacadeNew.class, next).setup().get();
            Touch.tap(facade.findViewById(R.id.btnSignIn));
            await(() -> facade.findViewById(R.id.etxtEnterEmail) != null);
        } finally {
            if (session != null)
                session.stop();
        }
    }
}
