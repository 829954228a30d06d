package com.zenvitor.android.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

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
public class TranslateJobTest extends ChatJobBase {
    @Test
    public void panelShowsTheRelaysTranslation() throws Exception {
        Dialog panel = translateInPanel("good morning");
        TextView output = panel.findViewById(R.id.txtOutText);
        StandInSession.await(() -> "good morning".contentEquals(output.getText()));
        assertEquals(1, translateRequests());
        // The target language row reads the chat's language; a touch on it lists the languages, and the one
        // picked there shows in the row and the text is translated again.
        View target = panel.findViewById(R.id.pnlBottomValue);
        assertEquals("English", ((TextView) target.findViewById(R.id.txtValue)).getText().toString());
        Touch.tap(target);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandInSession.await(() -> find(picker, "German") != null);
        Touch.tap((View) find(picker, "German").getParent());
        assertEquals("German", ((TextView) target.findViewById(R.id.txtValue)).getText().toString());
        StandInSession.await(() -> translateRequests() == 2);
    }

    /** Rules that don't serve translation: the panel tells the user so and sends nothing. */
    @Test
    public void unservedTranslationShowsNotSupported() throws Exception {
        session.standIn.device.rules = 0;
        translateInPanel("good morning");
        String title = RuntimeEnvironment.getApplication().getString(R.string.not_supported_anymore);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
        StandInSession.settle();
        assertEquals(0, translateRequests());
    }

    /** Signs Ann in, opens the room Bob started, types the text and asks the panel to translate it. */
    private Dialog translateInPanel(String text) throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        roomFromBob("hello there");
        View room = openRoom(nav, "hello there").getWindow().getDecorView();
        ((EditText) room.findViewById(R.id.editText)).setText(text);
        Touch.tap(room, R.id.btnTranslate);
        Dialog panel = ShadowDialog.getLatestDialog();
        Touch.tap(panel.getWindow().getDecorView(), R.id.btnTranslate);
        return panel;
    }

    private long translateRequests() {
        return session.standIn.log.stream().filter(r -> r.endsWith("method=translate")).count();
    }
}
