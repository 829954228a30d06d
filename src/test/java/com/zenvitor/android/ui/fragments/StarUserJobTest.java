package com.zenvitor.android.ui.fragments;

import static com.zenvitor.android.servers.chat.ChatJobBase.find;
import static com.zenvitor.android.servers.chat.ChatJobBase.first;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.android.ui.activities.RegistrationFullJobTest;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StarUserJobTest extends SettingsJobBase {
    @Before
    @Override
    public void signIn() throws Exception {
        session = StandInSession.start();
        user = session.standIn.account.userById(session.signUp(EMAIL, PASSWORD, "Mira"));
        // A profile with every field a star user needs: the registration's, then about, job, school and an
        // interest entered on the profile editing screen.
        RegistrationFullJobTest.register(R.id.btnFemale);
        ActivityNavigationSettings edit = open(SettingsPage.EDIT_PROFILE);
        // The wait lets the school row appear before the rows are looked up.
        StandInSession.await(() -> edit.findViewById(R.id.viewSchool) != null);
        int[] rows = {R.id.viewAboutYou, R.id.viewOccupation, R.id.viewSchool};
        for (int i = 0; i < rows.length; i++)
            ((EditText) ((ViewGroup) edit.findViewById(rows[i]).findViewById(R.id.pnlValue)).getChildAt(0)).setText(new String[]{"Sailing", "Pilot", "MIT"}[i]);
        Touch.tap(edit.findViewById(R.id.viewInterests), "Add");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The interest dialog's checkboxes may come later, so the wait holds until one exists. The
        // first checkbox's parent view is then tapped.
        StandInSession.await(() -> first(dialog, CheckBox.class) != null);
        Touch.tap((View) first(dialog, CheckBox.class).getParent());
        Touch.tap(dialog, "Ok");
        Touch.tap(edit.findViewById(R.id.btnSave));
        StandInSession.await(() -> "MIT".equals(AccountApi.section(user, "publicBase").get("school")));
        // Closing here makes the test's open() build a new screen.
        close();
    }

    @Test
    public void starPageAppliesAndTheStandInKeepsTheApplication() throws Exception {
        View apply = open(SettingsPage.STAR_USER).findViewById(R.id.viewApply);
        View submit = find(apply, ProgramHelper.getString(R.string.submit_application));
        // The submit text's view may not be clickable itself, so the loop climbs to the nearest
        // ancestor that has a click listener.
        while (!submit.hasOnClickListeners())
            submit = (View) submit.getParent();
        Touch.tap(submit);
        StandInSession.await(() -> "-1".equals(session.standIn.settings.vipState((String) user.get("userID"))));
        StandInSession.await(() -> find(apply, ProgramHelper.getString(R.string.in_application)) != null);
    }
}
