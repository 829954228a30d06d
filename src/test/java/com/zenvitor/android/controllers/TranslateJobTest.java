package com.zenvitor.android.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.servers.chat.ChatJobTest;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Translate job: in an open chat room the translate button opens the translate panel with the
 * typed text; its translate action asks the relay's translate method (the stand-in's session
 * rules serve translation) and the panel shows the answer. The stand-in has no translation
 * service and answers the text as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest {
    private StandInSession session;
    private String bobId;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        session.user("ann@example.com", "secret1", "Ann");
        bobId = (String) session.user("bob@example.com", "secret2", "Bob").get("userID");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void panelShowsTheRelaysTranslation() throws Exception {
        Dialog panel = translateInPanel("good morning");
        TextView output = panel.findViewById(R.id.txtOutText);
        StandInSession.await(() -> "good morning".contentEquals(output.getText()));
        assertEquals(1, translateRequests());
    }

    /** Rules that don't serve translation: the panel tells the user so and sends nothing. */
    @Test
    public void unservedTranslationShowsNotSupported() throws Exception {
        session.standIn.device.rules = 0;
        translateInPanel("good morning");
        String title = RuntimeEnvironment.getApplication().getString(R.string.not_supported_anymore);
        assertNotNull(ChatJobTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
        StandInSession.settle();
        assertEquals(0, translateRequests());
    }

    /** Signs Ann in, opens the room Bob started, types the text and asks the panel to translate it. */
    private Dialog translateInPanel(String text) throws Exception {
        String annId = session.signIn("ann@example.com", "secret1");
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        ChatJobTest.Other bob = new ChatJobTest.Other(session.standIn, bobId);
        bob.say(bob.openRoom(annId), "hello there");
        View room = ChatJobTest.openRoom(nav, "hello there").getWindow().getDecorView();
        ((EditText) room.findViewById(R.id.editText)).setText(text);
        room.findViewById(R.id.btnTranslate).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.btnTranslate).performClick();
        return panel;
    }

    private long translateRequests() {
        return session.standIn.log.stream().filter(r -> r.endsWith("method=translate")).count();
    }
}
