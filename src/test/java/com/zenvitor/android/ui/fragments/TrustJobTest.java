package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrustJobTest extends SettingsJobBase {
    @Before
    @Override
    public void signIn() throws Exception {
        session = StandInSession.start();
        user = session.user(EMAIL, PASSWORD, "Mira");
        AccountApi.section(user, "privateBase").put("emailState", 1);
        session.signIn(EMAIL, PASSWORD);
    }

    @Test
    public void trustPageShowsTheEmailStateTheServerKeeps() throws Exception {
        View email = open(SettingsPage.TRUST_AND_CONFIRMATION).findViewById(R.id.viewEmail);
        assertTrue(shows(email, EMAIL));
        assertTrue(shows(email, ProgramHelper.getString(R.string.verified)));
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
