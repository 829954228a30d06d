package com.zenvitor.android.phrasebook;

import android.app.Activity;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityMomentsCreate;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Phrasebook job: the moment composer's phrasebook button opens the phrasebook page, whose
 * phrasebook picker lists the books the stand-in's mirror has for the user's language
 * (stubs/server/data/phrasebooks.json), and whose category row shows the book's categories; a
 * category, opened, lists its phrases (stubs/server/data/phrasebook-categories.json). In a chat
 * room the phrase panel sends a picked phrase to the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookJobTest extends ChatJobBase {
    @Test
    public void phrasebookPageListsTheMirrorsBooksCategoriesAndPhrases() throws Exception {
        signIn();
        Activity composer = Robolectric.buildActivity(ActivityMomentsCreate.class).setup().get();
        StandInSession.await(() -> composer.findViewById(R.id.btnInputPhraseBook) != null);
        Touch.tap(composer.getWindow().getDecorView(), R.id.btnInputPhraseBook);
        StandInSession.await(() -> composer.findViewById(R.id.btnPhrasebookList) != null);
        // the picker opens once the books have come
        StandInSession.await(() -> {
            Touch.tap(composer.getWindow().getDecorView(), R.id.btnPhrasebookList);
            return ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Travel") != null;
        });
        ShadowDialog.getLatestDialog().dismiss();
        View page = composer.getWindow().getDecorView();
        StandInSession.await(() -> find(page, "Directions") != null);
        Touch.tap(page, "Directions");
        StandInSession.await(() -> find(page, "Where is the station?") != null);
    }

    @Test
    public void phrasePickedInTheChatRoomsPanelIsSent() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        String room = roomFromBob("hello there");
        View root = openRoom(nav, "hello there").getWindow().getDecorView();
        Touch.tap(root, R.id.btnInputPhraseBook);
        StandInSession.await(() -> find(root, "Directions") != null);
        Touch.tap(root, "Directions");
        StandInSession.await(() -> find(root, "Where is the station?") != null);
        View row = find(root, "Where is the station?");
        while (!(row.getParent() instanceof android.widget.AdapterView))
            row = (View) row.getParent();
        Touch.tap(row);
        StandInSession.await(() -> root.findViewById(R.id.btnSendAsText).isShown());
        Touch.tap(root, R.id.btnSendAsText);
        StandInSession.await(() -> session.standIn.chat.messages(room).stream()
                .anyMatch(m -> annId.equals(m.get("uid")) && String.valueOf(m.get("data")).contains("Where is the station?")));
    }
}
