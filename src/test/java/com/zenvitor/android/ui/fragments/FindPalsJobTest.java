package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.activities.RegistrationFullJobTest;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Chat list job: the chat list's plus button opens "find a pal", whose first search lists the
 * stand-in's other users by name; Chat on a pal's page opens a room with him.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPalsJobTest extends ChatJobBase {
    /** A user makes an account in the app, completes its registration with this gender there and signs out. */
    private void registered(String email, String name, int gender) throws Exception {
        String id = session.signUp(email, "secret3", name);
        RegistrationFullJobTest.register(gender);
        SessionManager.logoutAccount(id);
    }

    @Test
    public void findPalsListsTheOtherUsers() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        StandInSession.await(() -> nav.findViewById(R.id.btnPlus) != null);
        Touch.tap(nav.findViewById(R.id.btnPlus));
        StandInSession.await(() -> find(nav.findViewById(R.id.listProfiles), "Bob") != null);
        // The filter's nationality picker is as wide as the screen, its first row at the list's top reads its name
        // on one line; a touch on the row picks it and Ok shows its flag on the filter.
        Touch.tap(nav.getWindow().getDecorView(), R.id.btnFilter);
        View nationality = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.nationality);
        Touch.tap(nationality);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandInSession.await(() -> find(picker, "United Kingdom") != null);
        TextView name = (TextView) find(picker, "United Kingdom");
        int[] list = new int[2], row = new int[2];
        picker.findViewById(R.id.lvItems).getLocationInWindow(list);
        ((View) name.getParent()).getLocationInWindow(row);
        assertEquals(nav.getWindow().getDecorView().getWidth() + " 1", picker.getWidth() + " " + name.getLineCount());
        assertEquals(list[1], row[1]);
        Touch.tap((View) name.getParent());
        Touch.tap(picker, "Ok");
        assertEquals(1, ((ViewGroup) nationality.findViewById(R.id.pnlValue)).getChildCount());
    }

    /** Each other user shows once, also past the first page; the gender filter narrows the list; a pal's page from it shows her photo. */
    @Test
    public void findPalsShowsEachUserOnceAndTheGenderFilterNarrowsIt() throws Exception {
        registered("cleo@example.com", "Cleo", R.id.btnFemale);
        registered("dan@example.com", "Dan", R.id.btnMale);
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        StandInSession.await(() -> nav.findViewById(R.id.btnPlus) != null);
        Touch.tap(nav.findViewById(R.id.btnPlus));
        View list = nav.findViewById(R.id.listProfiles);
        StandInSession.await(() -> find(list, "Dan") != null);
        list.scrollBy(0, 2000);
        StandInSession.settle();
        assertEquals("1 1 1", count(list, "Bob") + " " + count(list, "Cleo") + " " + count(list, "Dan"));
        Touch.tap(nav.getWindow().getDecorView(), R.id.btnFilter);
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Touch.tap(filter, R.id.btnGenderFemale);
        Touch.tap(filter, "Ok");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StandInSession.await(() -> find(list, "Dan") == null);
        StandInSession.settle();
        assertEquals("0 1 0", count(list, "Bob") + " " + count(list, "Cleo") + " " + count(list, "Dan"));
        // Her page from the list shows her photo (800x600 at registration) in its large photo view, not the placeholder.
        while (shadowOf(nav).getNextStartedActivity() != null) ;
        tapItem(list, "Cleo");
        Activity page = Robolectric.buildActivity(ActivityPreviewProfile.class, shadowOf(nav).getNextStartedActivity()).setup().get();
        StandInSession.await(() -> page.findViewById(R.id.imgBackground) != null);
        ImageView photo = page.findViewById(R.id.imgBackground);
        StandInSession.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() * 4);
    }

    /**
     * Bob adds a language he speaks on the app's profile editing screen; a user who signed up in the app and completed
     * her registration on its screens (native language German) opens his
     * page from find pals and taps Chat there: the room opens and her text reaches Bob, his reply shows.
     */
    @Test
    public void chatOnAPalsPageOpensARoom() throws Exception {
        session.signIn("bob@example.com", "secret2");
        Activity edit = Robolectric.buildActivity(ActivityNavigationSettings.class, new Intent(RuntimeEnvironment.getApplication(), ActivityNavigationSettings.class)
                .putExtra("currentTab", ActivityNavigationSettings.SettingsPage.EDIT_PROFILE.getValue())).setup().get();
        StandInSession.await(() -> edit.findViewById(R.id.viewISpeak) != null);
        // His purpose dialog stays open on Ok with nothing chosen, and closes once a purpose is.
        Touch.tap(edit.findViewById(R.id.viewPurpose));
        Dialog purpose = ShadowDialog.getLatestDialog();
        CheckBox everything = first(purpose.getWindow().getDecorView(), CheckBox.class);
        View all = (View) everything.getParent();
        Touch.tap(all);
        assertFalse(everything.isChecked());
        Touch.tap(purpose.getWindow().getDecorView(), "Ok");
        assertTrue(purpose.isShowing());
        Touch.tap(all);
        Touch.tap(purpose.getWindow().getDecorView(), "Ok");
        assertFalse(purpose.isShowing());
        Touch.tap(edit.findViewById(R.id.viewISpeak), "Add more");
        View adding = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Touch.tap(adding, R.id.viewLanguage);
        RegistrationFullJobTest.choose((LanguageItem language) -> "de".equals(language.getLanguage().getShortName()));
        Touch.tap(adding, R.id.btnSave);
        Touch.tap(edit.findViewById(R.id.btnSave));
        StandInSession.await(() -> String.valueOf(AccountApi.section(session.standIn.account.userById(bobId), "publicBase").get("langsNative")).contains("locale=de"));
        SessionManager.getCurrentAccount().disconnect();
        SessionManager.logoutAccount(bobId);

        String zoeId = session.signUp("zoe@example.com", "secret5", "Zoe");
        RegistrationFullJobTest.register(R.id.btnFemale);
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        StandInSession.await(() -> nav.findViewById(R.id.btnPlus) != null);
        Touch.tap(nav.findViewById(R.id.btnPlus));
        StandInSession.await(() -> find(nav.findViewById(R.id.listProfiles), "Bob") != null);
        View row = find(nav.findViewById(R.id.listProfiles), "Bob");
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        while (shadowOf(nav).getNextStartedActivity() != null) ;
        Touch.tap(row);
        Activity page = Robolectric.buildActivity(ActivityPreviewProfile.class, shadowOf(nav).getNextStartedActivity()).setup().get();
        StandInSession.await(() -> find(page.getWindow().getDecorView(), "German") != null);
        while (shadowOf(page).getNextStartedActivity() != null) ;
        Touch.tap(page.getWindow().getDecorView(), R.id.btnChat);
        View room = Robolectric.buildActivity(ActivityChatRoom.class, shadowOf(page).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        StandInSession.await(() -> first(room, EditText.class) != null);
        first(room, EditText.class).setText("hi Bob");
        Touch.tap(room, R.id.btnSend);
        StandInSession.await(() -> session.standIn.chat.roomsOf(zoeId).size() == 1);
        String id = session.standIn.chat.roomsOf(zoeId).get(0);
        StandInSession.await(() -> session.standIn.chat.messages(id).stream().anyMatch(m -> "hi Bob".equals(m.get("msg"))));
        bob.say(id, "hi Zoe");
        StandInSession.await(() -> find(room, "hi Zoe") != null);
    }
}
