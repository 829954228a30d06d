/*
 * Checks the social app links view on the settings page: tapping either of its two buttons, in the
 * order Unlink and then Link, must show the same placeholder toast.
 */
package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;

import com.zenvitor.android.Touch;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialLinksJobTest extends SettingsJobBase {
    /** Social app links, opened from the settings page: Unlink and Link are buttons a finger taps; each answers "Coming soon". */
    @Test
    public void linkAndUnlinkAnswerComingSoon() throws Exception {
        ActivityNavigationSettings settings = open(SettingsPage.NEW_SETTINGS);
        Touch.tap(settings.findViewById(R.id.viewSocialAppLinks));
        for (String word : new String[]{"Unlink", "Link"}) {
            // The button is found by its text across the whole window, so the first view that find
            // returns for the word is the one tapped.
            Touch.tap(ChatJobBase.find(settings.getWindow().getDecorView(), word));
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
            // Clearing the toast between words keeps the second check from passing on the first
            // word's toast.
            ShadowToast.reset();
        }
    }
}
