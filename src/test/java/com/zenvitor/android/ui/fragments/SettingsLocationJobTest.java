/*
 * Checks that the profile page's current-location row contains the registered country for two
 * accounts in one test. The account from SettingsJobBase registers in Germany. After it signs out,
 * a second account signs up and registers in France, and the row must then name that country
 * instead.
 */
package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertNotNull;

import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.android.ui.activities.RegistrationFullJobTest;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsLocationJobTest extends SettingsJobBase {
    /** The profile page's current location shows the country each user picked at registration: Munich for Mira, Paris for Tom. */
    @Test
    public void profilePageShowsTheCurrentCountry() throws Exception {
        RegistrationFullJobTest.register(R.id.btnFemale, "Germany", "Bavaria", "Munich");
        assertNotNull(ChatJobBase.find(open(SettingsPage.PROFILE).findViewById(R.id.viewCurrentLocation), "Germany"));
        // Closing the first screen before signing out lets open() build a fresh screen that reads
        // the second account.
        close();
        session.signOut();
        session.signUp("tom@example.com", PASSWORD, "Tom");
        RegistrationFullJobTest.register(R.id.btnMale, "France", "Ile-de-France", "Paris");
        assertNotNull(ChatJobBase.find(open(SettingsPage.PROFILE).findViewById(R.id.viewCurrentLocation), "France"));
    }
}
