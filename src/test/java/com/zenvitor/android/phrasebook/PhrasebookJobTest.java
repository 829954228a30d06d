package com.zenvitor.android.phrasebook;

import android.app.Activity;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.intents.CrawlerIntent;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityMomentsCreate;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Phrasebook job: the moment composer's phrasebook button opens the phrasebook page, whose
 * phrasebook picker lists the books the stand-in's mirror has for the user's language
 * (stubs/server/data/phrasebooks.json), and whose category row shows the book's categories; a
 * category, opened, lists its phrases (stubs/server/data/phrasebook-categories.json). In a chat
 * room the phrase panel sends a picked phrase to the relay, the mode row staying whole on screen
 * under it, and the audio panel's record bar is one row. (The composer's audio panel, opened
 * first, shows its record bar on screen and closes by its back button.)
 */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookJobTest extends ChatJobBase {
    @Test
    public void phrasebookPageListsTheMirrorsBooksCategoriesAndPhrases() throws Exception {
        signIn();
        Activity composer = Robolectric.buildActivity(ActivityMomentsCreate.class).setup().get();
        StandInSession.await(() -> composer.findViewById(R.id.btnInputPhraseBook) != null);
        // the composer's audio panel shows its record bar beside its back button, which closes it
        Touch.tap(composer.getWindow().getDecorView(), R.id.btnInputAudio);
        View record = find(composer.getWindow().getDecorView(), "Record audio");
        assertTrue(bottom(record) <= bottom(composer.getWindow().getDecorView()));
        Touch.tap(((View) record.getParent()).findViewById(R.id.btnBack));
        assertNull(find(composer.getWindow().getDecorView(), "Record audio"));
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
        // with the phrase picked, the mode row stays whole on screen
        assertTrue(bottom(root.findViewById(R.id.btnInputAdd)) <= bottom(root));
        Touch.tap(root, R.id.btnSendAsText);
        StandInSession.await(() -> session.standIn.chat.messages(room).stream()
                .anyMatch(m -> annId.equals(m.get("uid")) && String.valueOf(m.get("data")).contains("Where is the station?")));
        // the audio panel's hold-to-record bar is one row above the mode row, which stays on screen
        Touch.tap(root, R.id.btnInputAudio);
        View record = root.findViewById(R.id.btnRecordAudio);
        assertTrue(record.isShown() && record.getHeight() < 2 * root.findViewById(R.id.btnInputAudio).getHeight());
        Touch.tap(root, R.id.btnInputText);
    }

    @Test
    public void crawlerStartsAgainOnceACrawlHasEnded() throws Exception {
        signIn();
        PhrasebookCrawler crawler = new PhrasebookCrawler(SessionManager.getCurrentAccount());
        crawler.setParameters(new CrawlerIntent(RuntimeEnvironment.getApplication()).setType(CrawlType.PHRASEBOOK)
                .setId(9).setLang("en").setLangSet(new String[] {"en"}));
        crawler.start();
        assertTrue(crawler.isBusy());
        // the crawl walks the book to its end, and the crawler is free for the next run
        StandInSession.await(() -> !crawler.isBusy());
        crawler.start();
        assertTrue(crawler.isBusy());
    }

    private static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }
}
