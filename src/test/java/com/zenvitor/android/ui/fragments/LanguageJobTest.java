package com.zenvitor.android.ui.fragments;

import static com.zenvitor.android.servers.chat.ChatJobBase.first;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest extends SettingsJobBase {
    @Test
    public void chosenInterfaceLanguageIsCommitted() throws Exception {
        Touch.tap(open(SettingsPage.LANGUAGES).findViewById(R.id.viewLanguage));
        ListView languages = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The last adapter item whose short name is "de" wins; if no item matches, the index stays
        // -1.
        int german = -1;
        for (int i = 0; i < languages.getCount(); i++)
            if ("de".equals(((LanguageItem) languages.getAdapter().getItem(i)).getLanguage().getShortName()))
                german = i;
        // Selecting the row first scrolls it into the laid-out children so that getChildAt can
        // reach it.
        languages.setSelection(german);
        // getChildAt counts from the first visible row, so the visible offset is subtracted: index
        // 7 with row 3 first visible taps child 4.
        Touch.tap(languages.getChildAt(german - languages.getFirstVisiblePosition()));
        // The screen restarts in the new language, carrying the changed profile; leaving it commits.
        StandInSession.await(() -> controller.get().isFinishing());
        close();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityNavigationSettings.class.getName(), restart.getComponent().getClassName());
        // The rebuilt screen is stored in controller, so the close() calls below and in the @After
        // method tear it down.
        controller = Robolectric.buildActivity(ActivityNavigationSettings.class, restart).setup();
        StandInSession.settle();
        close();
        StandInSession.await(() -> "de".equals(AccountApi.section(user, "privateBase").get("appLangCur")));
    }
}
