package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * Own account settings against the stand-in: an account made on the app's create screen from the
 * app's start, then the settings screen on one page. One job a class: the app keeps its session in
 * static fields, so each job has its own JVM.
 */
public abstract class SettingsJobBase {
    static final String EMAIL = "mira@example.com";
    static final String PASSWORD = "secret1";

    StandInSession session;
    Map<String, Object> user;
    ActivityController<ActivityNavigationSettings> controller;

    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        user = session.standIn.account.userById(session.signUp(EMAIL, PASSWORD, "Mira"));
    }

    @After
    public void stop() {
        close();
        session.stop();
    }

    /** The settings screen on one page, as the main screen's tab and the app's links open it. */
    ActivityNavigationSettings open(SettingsPage page) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNavigationSettings.class)
                .putExtra("currentTab", page.getValue());
        controller = Robolectric.buildActivity(ActivityNavigationSettings.class, intent).setup();
        StandInSession.settle();
        return controller.get();
    }

    void close() {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    static void type(View row, String text) {
        ((EditText) row.findViewById(R.id.editText)).setText(text);
    }

    static void click(View row) {
        Touch.tap(row, R.id.txtButton);
    }
}
