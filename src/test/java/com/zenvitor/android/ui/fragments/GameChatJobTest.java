package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.adapters.MessageListAdapter;
import com.zenvitor.android.help_classes.EntityMap;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.messages.UndisplayableMessage;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.servers.dispatch.GameItemFactory;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.standin.Json;
import com.zenvitor.chat.data.AnswerList;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.travel.android.R;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Game chat job: Ann, Bob and Cleo each signed up in the app, the stand-in's ordinary users (their
 * apps play, feature bit 4); Ann taps Play on Bob's profile;
 * the game chat opens with its room made at the stand-in's relay, its message list and its phrase
 * book game panel on screen; Bob's messages are listed while it is open, and again when Play opens
 * the same room once more; from a fresh game room's panel Ann starts a game with Cleo, whose invite
 * reaches the relay with the level she picked in the start dialog (Hard, a row a finger can tap); Bob's game invite from the relay is accepted in the game panel, which sends
 * Ann's start of that game to the relay once, and Bob's poll hands it to him; her app then asks
 * the game's questions, each answered by Bob as his app does and then by Ann from the panel, and
 * ends the game after the last; scrolled back, her room draws every row of the game, none empty.
 */
@RunWith(RobolectricTestRunner.class)
public class GameChatJobTest extends ChatJobBase {
    private String cleoId;

    /** Bob and Cleo make their accounts in the app, each signing out again. */
    @Override
    @Before
    public void startStandIn() throws Exception {
        session = StandInSession.start();
        bobId = session.signedOut("bob@example.com", "secret2", "Bob");
        cleoId = session.signedOut("cleo@example.com", "secret3", "Cleo");
        bob = new Other(session.standIn, bobId);
    }

    /** Ann makes her account in the app and stays signed in. */
    @Override
    protected void signIn() throws Exception {
        annId = session.signUp("ann@example.com", "secret1", "Ann");
    }

    /** Whether the game's message list holds a message with this text. */
    private static boolean listed(View root, String text) {
        MessageListAdapter adapter = (MessageListAdapter) ((RecyclerView) root.findViewById(R.id.lvChat)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemOrNull(i) instanceof BaseMessageCell && text.equals(((BaseMessageCell) adapter.getItem(i)).getMessage().getChat().getTitle()))
                return true;
        return false;
    }

    /** Taps the list row holding the view reading this text, or else its nearest parent that takes taps. */
    private static void tap(View root, String text) {
        View view = find(root, text), row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView))
            row = (View) row.getParent();
        boolean inList = row.getParent() instanceof android.widget.AdapterView;
        while (!inList && !view.hasOnClickListeners())
            view = (View) view.getParent();
        Touch.tap(inList ? row : view);
    }

    /** Taps away the tips that cover the game room, one after another, as a user does. */
    private static void untip(View room) throws Exception {
        StandInSession.settle();
        StandInSession.await(() -> {
            if (room.findViewById(R.id.viewHud).isShown())
                Touch.tap(room, R.id.viewHud);
            StandInSession.settle();
            return !room.findViewById(R.id.viewHud).isShown();
        });
    }

    /** Ann's game step of this type (and question number, unless 0) at the relay. */
    Map<String, Object> step(String room, int type, int num) throws Exception {
        for (Map<String, Object> m : session.standIn.chat.messages(room))
            if (annId.equals(m.get("uid")) && ((Number) m.get("tp")).intValue() == 32768 && ((Number) m.get("tp2")).intValue() == type
                    && (num == 0 || new JSONObject((String) m.get("data")).optInt("que_num") == num))
                return m;
        return null;
    }

    @Test
    public void playOpensTheGameChat() throws Exception {
        Map<String, Object> bobsAccount = session.standIn.account.userById(bobId);
        signIn();
        // the chat tab, whose timers keep the chat stream open
        Robolectric.buildActivity(ActivityNavigationChat.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPreviewProfile.class)
                .putExtra("User", Json.write(session.standIn.account.userProfile(bobsAccount)));
        Activity profile = Robolectric.buildActivity(ActivityPreviewProfile.class, intent).setup().get();
        StandInSession.settle();
        while (shadowOf(profile).getNextStartedActivity() != null) ;
        Touch.tap(profile.getWindow().getDecorView(), R.id.btnPlay);
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("ChatType", 0));
        View root = Robolectric.buildActivity(ActivityChatRoom.class, open).setup().get().getWindow().getDecorView();
        StandInSession.await(() -> session.standIn.chat.roomsOf(annId).size() == 1);
        StandInSession.await(() -> root.findViewById(R.id.listCategories) != null && root.findViewById(R.id.listCategories).isShown());
        assertTrue(root.findViewById(R.id.lvChat).getHeight() > 0);
        String room = session.standIn.chat.roomsOf(annId).get(0);
        // two messages sent back to back: the open game chat lists both
        bob.say(room, "Shall we play?");
        bob.say(room, "Travel?");
        StandInSession.await(() -> listed(root, "Shall we play?") && listed(root, "Travel?"));
        // opened again, the relay hands back the same game room, whose history is loaded from it
        Touch.tap(profile.getWindow().getDecorView(), R.id.btnPlay);
        View again = Robolectric.buildActivity(ActivityChatRoom.class, shadowOf(profile).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        StandInSession.await(() -> listed(again, "Shall we play?"));
        assertEquals(1, session.standIn.chat.roomsOf(annId).size());
        // in a fresh game room with Cleo, Ann picks a category in the game panel and starts a game:
        // her invite to it reaches the relay
        Map<String, Object> cleo = session.standIn.account.userById(cleoId);
        Activity cleos = Robolectric.buildActivity(ActivityPreviewProfile.class, new Intent(RuntimeEnvironment.getApplication(), ActivityPreviewProfile.class)
                .putExtra("User", Json.write(session.standIn.account.userProfile(cleo)))).setup().get();
        StandInSession.settle();
        while (shadowOf(cleos).getNextStartedActivity() != null) ;
        Touch.tap(cleos.getWindow().getDecorView(), R.id.btnPlay);
        View game = Robolectric.buildActivity(ActivityChatRoom.class, shadowOf(cleos).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        StandInSession.await(() -> game.findViewById(R.id.listCategories) != null && find(game.findViewById(R.id.listCategories), "1") != null);
        // no invite in a fresh room: the panel offers no Accept
        assertFalse(game.findViewById(R.id.btnInviteAccept).isShown());
        untip(game);
        tap(game.findViewById(R.id.listCategories), "1");
        StandInSession.await(() -> ((ListView) game.findViewById(R.id.lvCategorySubItems)).getCount() == 3);
        Touch.tap(game, R.id.btnStartStop);
        String start = RuntimeEnvironment.getApplication().getString(R.string.start);
        // the start dialog's levels are rows a finger can tap, one under another; she picks Hard
        View levels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        float dp = levels.getResources().getDisplayMetrics().density;
        for (int id : new int[]{R.id.itemEasy, R.id.itemMedium, R.id.itemHard})
            assertTrue(levels.findViewById(id).getHeight() >= 48 * dp);
        assertTrue(levels.findViewById(R.id.itemMedium).getTop() >= levels.findViewById(R.id.itemEasy).getBottom());
        assertTrue(levels.findViewById(R.id.itemHard).getTop() >= levels.findViewById(R.id.itemMedium).getBottom());
        Touch.tap(levels.findViewById(R.id.itemHard));
        tap(levels, start);
        StandInSession.await(() -> session.standIn.chat.roomsOf(cleoId).stream().anyMatch(r -> session.standIn.chat.messages(r).stream()
                .anyMatch(m -> annId.equals(m.get("uid")) && ((Number) m.get("tp")).intValue() == 16384 && String.valueOf(m.get("data")).contains("\"cat_id\":31")
                        && String.valueOf(m.get("data")).contains("\"phrase_style\":3"))));
        // Bob challenges her to a Travel category, his invite shaped as the app's own
        // (MessageFactory.createPhraseBookMessage); she accepts it from the game panel, and her
        // start of that game reaches the relay
        bob.send(Json.map("icid", room, "tp", 16384, "tp3", 1, "msg", "", "guid", "ginvite", "data", Json.write(Json.map(
                "srtp", 4, "pb_id", 7, "cat_id", 31, "user_lang", "en", "pb_locale", "en", "phrase_style", 1, "que_count", 3))));
        String invite = "\"rel_game_id\":" + session.standIn.chat.messages(room).stream()
                .filter(m -> "ginvite".equals(m.get("guid"))).findFirst().get().get("id");
        // once the panel shows his challenge she taps Accept (ignored while the game's phrases
        // load) until its dialog opens, then the dialog's Start
        Dialog before = ShadowDialog.getLatestDialog();
        StandInSession.await(() -> again.findViewById(R.id.pnlInviteGame).isShown());
        StandInSession.await(() -> {
            Touch.tap(again, R.id.btnInviteAccept);
            return ShadowDialog.getLatestDialog() != before;
        });
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), start);
        StandInSession.await(() -> session.standIn.chat.messages(room).stream()
                .anyMatch(m -> annId.equals(m.get("uid")) && String.valueOf(m.get("data")).contains(invite)));
        // she sends that start once; the room idles with no second start, nothing she sent is
        // listed as an empty row, and Bob's next poll hands him her start
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, session.standIn.chat.messages(room).stream().filter(m -> annId.equals(m.get("uid"))
                && ((Number) m.get("tp")).intValue() == 32768 && ((Number) m.get("tp2")).intValue() == 1).count());
        assertTrue(((List<?>) bob.poll().get("crs")).stream().flatMap(r -> ((List<?>) ((Map<?, ?>) r).get("m")).stream())
                .anyMatch(m -> annId.equals(((Map<?, ?>) m).get("uid")) && String.valueOf(((Map<?, ?>) m).get("data")).contains(invite)));
        // her app asks each question; Bob answers it first as his app does (the phrase he says,
        // then his answer step), then she taps the asked phrase and sends it: her answer reaches
        // the relay, and after the last one her app ends the game
        for (int n = 1; n <= 3; n++) {
            final int num = n;
            StandInSession.await(() -> step(room, 2, num) != null);
            JSONObject asked = new JSONObject((String) step(room, 2, n).get("data"));
            String said = new EntityMap(asked.getJSONObject("phrs_by_users")).getEntry(bobId).getTranslation("en").toString();
            bob.send(Json.map("icid", room, "tp", 25, "tp3", 1, "msg", "", "guid", "gsaid" + n, "data", Json.write(Json.map("titles", Json.map("en", Json.map("text", said, "lang", "en")),
                    "main_lngs", Json.map("def", "en"), "small_icons", Json.map(), "rel_game_id", asked.getInt("rel_game_id"), "srtp", 1, "txt_attr", 1,
                    "phrase", Json.map("phrasebook", 7, "category", 31, "id", asked.getInt("cat_id"))))));
            MessageEntry answer = MessageFactory.createLocationMessage(GameItemFactory.createAnswerItem(room, Integer.parseInt(bobId), asked.getInt("phr_index"),
                    asked.getInt("cat_id"), n, new EntityMap(asked.getJSONObject("phrs_by_users")), new AnswerList(asked.getJSONArray("meta_questions")), 0,
                    asked.getInt("rel_game_id"), asked.getInt("game_mn"), null));
            answer.setAuthor(room);
            bob.send(Json.object(answer.getPayload().toString()));
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            untip(again);
            tap(again.findViewById(R.id.lvCategorySubItems), said);
            StandInSession.await(() -> again.findViewById(R.id.btnSendAsText).isShown());
            Touch.tap(again, R.id.btnSendAsText);
            StandInSession.await(() -> step(room, 8, num) != null);
        }
        StandInSession.await(() -> step(room, 4, 0) != null);
        // after the end she scrolls back through the game: each row is drawn, none of them empty
        RecyclerView list = (RecyclerView) again.findViewById(R.id.lvChat);
        MessageListAdapter rows = (MessageListAdapter) list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            assertFalse(rows.getItemOrNull(i) instanceof UndisplayableMessage);
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
