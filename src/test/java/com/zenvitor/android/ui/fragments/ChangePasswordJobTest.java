package com.zenvitor.android.ui.fragments;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest extends SettingsJobBase {
    @Test
    public void changedPasswordIsKept() throws Exception {
        ActivityNavigationSettings activity = open(SettingsPage.ACCOUNT_MANAGEMENT);
        // The old and new password fields are searched only after this tap and a settle, since the
        // tap opens the form that holds them.
        Touch.tap(activity.findViewById(R.id.viewChangePasswordNew));
        StandInSession.settle();
        type(activity.findViewById(R.id.viewTypeOldPassword), PASSWORD);
        type(activity.findViewById(R.id.viewTypeNewPassword), "secret2");
        click(activity.findViewById(R.id.viewSave));
        // The email stays the same, so only the new password changes the expected hash value.
        StandInSession.await(() -> StandInSession.hash(EMAIL, "secret2").equals(user.get("passwordHash")));
    }
}
