package com.zenvitor.android.ui.fragments;

import static com.zenvitor.android.servers.chat.ChatJobBase.find;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StarUserJobTest extends SettingsJobBase {
    @Before
    @Override
    public void signIn() throws Exception {
        session = StandInSession.start();
        user = session.user(EMAIL, PASSWORD, "Mira");
        // A profile with every field a star user needs.
        AccountApi.section(user, "publicBase").putAll(Json.map("gender", 2, "birthday", "1990-04-02 00:00:00.000",
                "avatars", Arrays.asList(Json.map("url", "useravatars/mira.jpg")), "nationality", "US", "location", "US",
                "about", "Sailing", "occupation", "Pilot", "school", "MIT", "interestsArray", Arrays.asList("sailing"),
                "langsNative", Arrays.asList(Json.map("locale", "en", "rating", 5, "type", 1))));
        session.signIn(EMAIL, PASSWORD);
    }

    @Test
    public void starPageAppliesAndTheStandInKeepsTheApplication() throws Exception {
        View apply = open(SettingsPage.STAR_USER).findViewById(R.id.viewApply);
        View submit = find(apply, ProgramHelper.getString(R.string.submit_application));
        while (!submit.hasOnClickListeners())
            submit = (View) submit.getParent();
        Touch.tap(submit);
        StandInSession.await(() -> "-1".equals(session.standIn.settings.vipState((String) user.get("userID"))));
        StandInSession.await(() -> find(apply, ProgramHelper.getString(R.string.in_application)) != null);
    }
}
