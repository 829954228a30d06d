package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zenvitor.android.entities.profile.MessageInfoEntity;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.web.SessionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInSplashTest {

    @Test
    public void withoutStoredAccountSplashOpensTheSignInScreen() throws Exception {
        AppConfig.instance.setUserId("");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();

        SignInFacadeTest.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityFacadeNew.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void withStoredAccountSplashOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignInServer server = new SignInServer();
        try {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class),
                    Robolectric.setupService(SessionService.class).onBind(null));
            SessionManager.startSessionService(app);
            ShadowLooper.idleMainLooper();
            // An earlier sign-in, stored as the session service stores it; the splash's service
            // restores the account from what it saved.
            new MessageInfoEntity().createContainer(LoginResponse2.create(200, null, SignInFacadeTest.signInReply(server.url()).getBytes("utf-8")));
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();

            SignInFacadeTest.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(ActivityManage.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        } finally {
            SessionManager.logoutAccount("u42");
            server.stop();
        }
    }
}
