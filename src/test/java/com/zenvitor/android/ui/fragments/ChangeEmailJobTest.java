package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeEmailJobTest extends SettingsJobBase {
    @Test
    public void changedEmailIsKept() throws Exception {
        ActivityNavigationSettings activity = open(SettingsPage.CHANGE_EMAIL);
        type(activity.findViewById(R.id.viewTypeEmail), "mira.new@example.com");
        type(activity.findViewById(R.id.viewTypePassword), PASSWORD);
        click(activity.findViewById(R.id.viewSave));
        // Saving finishes asynchronously, so the test waits for the record to change before
        // reading its hash.
        StandInSession.await(() -> "mira.new@example.com".equals(user.get("email")));
        // The stored hash is derived from both email and password, so changing the address must
        // re-derive it from the same password.
        assertEquals(StandInSession.hash("mira.new@example.com", PASSWORD), user.get("passwordHash"));
    }
}
