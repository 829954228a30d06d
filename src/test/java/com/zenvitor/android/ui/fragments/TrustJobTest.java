package com.zenvitor.android.ui.fragments;

import static com.zenvitor.android.servers.chat.ChatJobBase.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrustJobTest extends SettingsJobBase {
    @Before
    @Override
    public void signIn() throws Exception {
        super.signIn();
        SessionManager.getCurrentAccount().disconnect();
        SessionManager.logoutAccount((String) user.get("userID"));
        // No screen verifies an e-mail: the app only asks for the mail (VerifyEmail), whose link is followed outside it.
        AccountApi.section(user, "privateBase").put("emailState", 1);
        session.signIn(EMAIL, PASSWORD);
    }

    @Test
    public void trustPageShowsTheEmailStateTheServerKeeps() throws Exception {
        ActivityNavigationSettings activity = open(SettingsPage.TRUST_AND_CONFIRMATION);
        View email = activity.findViewById(R.id.viewEmail);
        assertNotNull(find(email, EMAIL));
        assertNotNull(find(email, ProgramHelper.getString(R.string.verified)));
        // The row's menu offers to change the address, which opens the change e-mail page.
        Touch.tap(email, R.id.btnContextMenu);
        Touch.tap(BlockJobTest.clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ProgramHelper.getString(R.string.change_email))));
        StandInSession.settle();
        assertTrue(activity.findViewById(R.id.viewTypeEmail).isShown());
    }
}
