package com.zenvitor.android.ui.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.activities.RegistrationFullJobTest;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Reporting another user from their profile, as the chat screen opens it, against the stand-in:
 * the chosen reason reaches the chat relay with the screen it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {
    StandInSession session;
    Map<String, Object> other;

    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        // Lena makes her account in the app and signs out; Mira completes hers there
        String otherId = session.signedOut("lena@example.com", "secret2", "Lena");
        other = session.standIn.account.userById(otherId);
        session.signUp("mira@example.com", "secret1", "Mira");
        // Runs the shared full-registration steps with the female button, so Mira's account is
        // complete before any test starts.
        RegistrationFullJobTest.register(R.id.btnFemale);
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void reportedUserIsKeptWithTheChosenReason() throws Exception {
        // The chat tab, whose timers keep the chat stream open, then the profile it opens.
        Robolectric.buildActivity(ActivityNavigationChat.class).setup();
        StandInSession.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPreviewProfile.class)
                .putExtra("User", Json.write(session.standIn.account.userProfile(other)));
        ActivityPreviewProfile activity = Robolectric.buildActivity(ActivityPreviewProfile.class, intent).setup().get();
        StandInSession.settle();
        Touch.tap(activity.findViewById(R.id.btnOpenMenu));
        StandInSession.settle();
        // The menu is searched in the latest dialog's decor view, and item picks the entry whose
        // tag carries event id 0.
        Touch.tap(item(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0));
        StandInSession.settle();
        // This is either the warning dialog, which has no list view, or the dialog that lists the
        // reasons.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog.getListView() == null) { // not verified yet: the warning lets the report go on
            Touch.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            StandInSession.settle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        // Index 2 is the third reason row, the one the assertion below expects to arrive as "spam
        // (FP)".
        Touch.tap(dialog.getListView().getChildAt(2));
        String otherId = (String) other.get("userID");
        StandInSession.await(() -> !session.standIn.settings.reportsOf(otherId).isEmpty());
        List<Map<String, Object>> reports = session.standIn.settings.reportsOf(otherId);
        assertEquals("spam (FP)", reports.get(0).get("rsn"));
        StandInSession.await(() -> ProgramHelper.getString(R.string.thank_you_for_reporting_this_user).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Walks the view tree depth first and checks each view before its children, returning the
     * first view tagged with a ContextMenuItem of this event id. It returns null if no such view
     * exists.
     */
    static View item(View view, int eventId) {
        if (view.getTag() instanceof ContextMenuPopup.ContextMenuItem
                && ((ContextMenuPopup.ContextMenuItem) view.getTag()).getEventId() == eventId)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), eventId);
                if (found != null)
                    return found;
            }
        return null;
    }
}
