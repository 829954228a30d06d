package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertTrue;

import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesJobTest extends SettingsJobBase {
    @Test
    public void aboutAccountPasswordAndProfilePagesOpen() throws Exception {
        assertTrue(open(SettingsPage.ABOUT).findViewById(R.id.viewRateIt).isShown());
        close();
        assertTrue(open(SettingsPage.ACCOUNT_MANAGEMENT).findViewById(R.id.viewDeleteAccount).isShown());
        close();
        assertTrue(open(SettingsPage.CHANGE_PASSWORD).findViewById(R.id.viewTypeOldPassword).isShown());
        close();
        assertTrue(open(SettingsPage.PROFILE).findViewById(R.id.viewAboutYou).isShown());
    }
}
