package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountJobTest extends SettingsJobBase {
    @Test
    public void deletedAccountIsRemovedWithItsReason() throws Exception {
        click(open(SettingsPage.ACCOUNT_MANAGEMENT).findViewById(R.id.viewDeleteAccount));
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reason).getView()).setText("moving on");
        Touch.tap(reason.getButton(DialogInterface.BUTTON_POSITIVE));
        // Letting pending work run first means the latest alert dialog read next is the
        // confirmation and not the reason dialog.
        StandInSession.settle();
        Touch.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The deletion arrives asynchronously, so the record is read only once the list holds an
        // entry.
        StandInSession.await(() -> !session.standIn.settings.deleted.isEmpty());
        assertEquals("moving on", session.standIn.settings.deleted.get(0).get("reason"));
        assertNull(session.standIn.account.userByEmail(EMAIL));
    }
}
