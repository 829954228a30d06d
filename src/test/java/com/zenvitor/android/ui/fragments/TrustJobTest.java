package com.zenvitor.android.ui.fragments;

import static com.zenvitor.android.servers.chat.ChatJobBase.find;
import static org.junit.Assert.assertNotNull;

import android.view.View;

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
        assertNotNull(find(email, EMAIL));
        assertNotNull(find(email, ProgramHelper.getString(R.string.verified)));
    }
}
