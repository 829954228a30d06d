package com.zenvitor.android.ui.fragments;

import static com.zenvitor.android.servers.chat.ChatJobBase.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TrustJobTest extends SettingsJobBase {
    @Test
    public void trustPageShowsTheEmailStateTheServerKeeps() throws Exception {
        // Not verified yet: the row's menu asks for the verification mail, whose link Mira follows.
        ActivityNavigationSettings activity = open(SettingsPage.TRUST_AND_CONFIRMATION);
        assertNotNull(find(activity.findViewById(R.id.viewEmail), ProgramHelper.getString(R.string.not_verified)));
        Touch.tap(activity.findViewById(R.id.viewEmail), R.id.btnContextMenu);
        Touch.tap(BlockJobTest.clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ProgramHelper.getString(R.string.verify_email))));
        // The alert's positive button confirms sending the verification mail.
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StandInSession.await(() -> session.standIn.settings.mailLinks.containsKey(user.get("userID")));
        // The whole response body is read before the stream is closed by try-with-resources.
        try (InputStream in = new URL(session.standIn.settings.mailLinks.get(user.get("userID"))).openStream()) {
            in.readAllBytes();
        }
        // Signed in again, the app reads the verified address.
        close();
        // The current account is disconnected and logged out before signing in again, so the page
        // reads the account state again.
        SessionManager.getCurrentAccount().disconnect();
        SessionManager.logoutAccount((String) user.get("userID"));
        session.signIn(EMAIL, PASSWORD);
        activity = open(SettingsPage.TRUST_AND_CONFIRMATION);
        View email = activity.findViewById(R.id.viewEmail);
        assertNotNull(find(email, EMAIL));
        assertNotNull(find(email, ProgramHelper.getString(R.string.verified)));
        // The row's menu offers to change the address, which opens the change e-mail page.
        Touch.tap(email, R.id.btnContextMenu);
        Touch.tap(BlockJobTest.clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ProgramHelper.getString(R.string.change_email))));
        // Settling lets the change e-mail view replace the trust page before its visibility is
        // checked.
        StandInSession.settle();
        assertTrue(activity.findViewById(R.id.viewTypeEmail).isShown());
    }
}
