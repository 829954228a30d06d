package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.zenvitor.android.intents.FacadeIntent;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.travel.android.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInFacadeTest {
    private SignInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SignInServer();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class),
                Robolectric.setupService(SessionService.class).onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static Fragment current(ActivityFacadeNew activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f != null && f.isAdded())
                return f;
        return null;
    }

    static final String PROFILE = "{\"publicBase\":{\"userID\":\"u42\",\"nickname\":\"ann\"},"
            + "\"privateBase\":{\"email\":\"ann@example.com\",\"state\":1}}";

    @Test
    public void probe() throws Exception {
        server.reply("/Account/v3/HasAccount", 200, "{\"hasAccount\":true,\"email\":\"ann@example.com\",\"userIdentifierType\":0}");
        server.reply("/Account/v3/TravelSignin", 200, "{\"authorization\":\"tok-1\",\"userProfile\":" + PROFILE + "}");
        ActivityController<ActivityFacadeNew> controller = Robolectric.buildActivity(ActivityFacadeNew.class, new FacadeIntent(app).getIntent()).setup();
        final ActivityFacadeNew activity = controller.get();
        activity.findViewById(R.id.btnSignIn).performClick();
        try {
            await(() -> activity.findViewById(R.id.etxtEnterEmail) != null);
            ((EditText) activity.findViewById(R.id.etxtEnterEmail)).setText("ann@example.com");
            activity.findViewById(R.id.btnNext).performClick();
            await(() -> activity.findViewById(R.id.etxtPassword) != null);
            ((EditText) activity.findViewById(R.id.etxtPassword)).setText("secret");
            activity.findViewById(R.id.btnNext).performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            System.out.println("NEXT " + shadowOf(activity).getNextStartedActivity());
        } finally {
            System.out.println("REQUESTS " + server.requests + " frag " + current(activity) + " bodies " + server.bodies);
        }
    }
}
