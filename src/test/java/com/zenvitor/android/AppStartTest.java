package com.zenvitor.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zenvitor.android.ui.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheApplicationAndSplash() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ProgramController);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup();
        assertNotNull(splash.get().findViewById(com.zenvitor.travel.android.R.id.imgAppLogo));
    }
}
