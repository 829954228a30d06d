/*
 * Checks sharing from the settings page: tapping the share row opens a dialog, and its "Other"
 * entry must start a chooser intent. The signed-in account comes from SettingsJobBase.
 */
package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvitor.android.Touch;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsShareJobTest extends SettingsJobBase {
    /** The app is shared from the settings page: the share dialog's Other hands its link to the system's chooser. */
    @Test
    public void theAppIsSharedThroughOtherApps() throws Exception {
        ActivityNavigationSettings settings = open(SettingsPage.NEW_SETTINGS);
        Touch.tap(settings.findViewById(R.id.viewShareApp));
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Other");
        // Only the action of the intent started from the settings activity is asserted, not the
        // link it carries.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
