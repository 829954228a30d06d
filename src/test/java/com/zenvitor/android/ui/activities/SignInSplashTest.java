package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvitor.android.help_classes.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
