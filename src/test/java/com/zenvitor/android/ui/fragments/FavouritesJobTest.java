package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.activities.RegistrationFullJobTest;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Favourites: a pal added from his chat row's menu and one added from her page show there; one is removed from its row's
 * menu, the other on her page, and added again there.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest extends ChatJobBase {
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

    /** Ann makes her account in the app and completes it there. */
    @Override
    protected void signIn() throws Exception {
        annId = session.signUp("ann@example.com", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
    }

    @Test
    public void palsAddedFromARowMenuAndAPageShowAndOneIsRemoved() throws Exception {
        signIn();
        Map<String, Object> cleo = session.standIn.account.userById(cleoId);
        roomFromBob("hello there");
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        View root = nav.getWindow().getDecorView();
        menu(root, "hello there", R.string.add_to_favorites);
        // Cleo from her page, as find pals opens it
        Intent herPage = new Intent(nav, ActivityPreviewProfile.class).putExtra("User", Json.write(session.standIn.account.userProfile(cleo)));
        Activity page = Robolectric.buildActivity(ActivityPreviewProfile.class, herPage).setup().get();
        StandInSession.settle();
        Touch.tap(page.getWindow().getDecorView(), R.id.btnFavorite);
        StandInSession.settle();
        page.finish();
        Touch.tap(root, R.id.btnFriends);
        StandInSession.await(() -> find(root, "Bob") != null && find(root, "Cleo") != null);
        // the stand-in's word that it keeps Bob reaches the app with its device session's poll
        StandInSession.await(() -> SessionManager.getCurrentAccount().getEntityCache().getEntry(annId, bobId) != null
                && SessionManager.getCurrentAccount().getEntityCache().getEntry(annId, bobId).getOrder() == 0);
        menu(root, "Bob", R.string.remove_from_favorites);
        BlockJobTest.click(ProgramHelper.getContextString(R.string.yes));
        StandInSession.await(() -> find(root, "Bob") == null);
        assertNotNull(find(root, "Cleo"));
        // Cleo removed on her page: the spinner turns until the stand-in's word comes with the poll, then the plain icon; then added again
        Activity again = Robolectric.buildActivity(ActivityPreviewProfile.class, herPage).setup().get();
        ImageView star = again.findViewById(R.id.btnFavorite);
        StandInSession.await(() -> shows(star, R.drawable.ic_pals_btn_favorite));
        session.afterAPoll();
        Touch.tap(star);
        BlockJobTest.click(ProgramHelper.getContextString(R.string.yes));
        assertTrue("the spinner shows while the removal runs", again.findViewById(R.id.progressFavorite).isShown() && !star.isShown());
        StandInSession.await(() -> shows(star, R.drawable.ic_pals_btn_favorite_empty));
        Touch.tap(star);
        StandInSession.await(() -> shows(star, R.drawable.ic_pals_btn_favorite));
    }

    /** Whether the favourite control shows, with this picture (its spinner gone). */
    private static boolean shows(ImageView star, int picture) {
        return star.isShown() && ((BitmapDrawable) star.getDrawable()).getBitmap().sameAs(ImageLoaderHelper.loadBitmapFromResource(picture));
    }

    /** Whether a page's add control shows its icon (its spinner gone) with this picture. */
    public static boolean showsIcon(ImageView icon, int picture) {
        return icon.isShown() && shadowOf(icon.getDrawable()).getCreatedFromResId() == picture;
    }

    /**
     * After a poll (the stand-in's word comes with the next one), taps a page's add (favourite) control, waits for its
     * spinner (a page may show it only once the pending row is saved off the main thread), and checks, on the next frame
     * while the request runs, that the spinner shows inside the control where its icon was, and that the page's content
     * (a view above the bar) did not move.
     */
    public static void tapShowsTheSpinnerInItsPlace(StandInSession session, View control, View spinner, View content) throws Exception {
        session.afterAPoll();
        int[] before = new int[2];
        content.getLocationOnScreen(before);
        Touch.tap(control);
        StandInSession.await(spinner::isShown);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Rect bar = new Rect();
        Rect turning = new Rect();
        assertTrue("the spinner shows while the request runs", spinner.isShown() && spinner.getGlobalVisibleRect(turning));
        control.getGlobalVisibleRect(bar);
        assertTrue("the spinner " + turning + " stands in the add control " + bar, bar.contains(turning));
        int[] after = new int[2];
        content.getLocationOnScreen(after);
        assertArrayEquals("the page moved", before, after);
    }

    /** Opens the menu of the row showing this text, as a long press does, and taps the item. */
    private static void menu(View root, String text, int item) throws Exception {
        row(root, text).performLongClick();
        BlockJobTest.click(ProgramHelper.getContextString(item));
    }

    private static View row(View root, String text) throws Exception {
        StandInSession.await(() -> find(root, text) != null);
        View row = find(root, text);
        while (!row.hasOnLongClickListeners())
            row = (View) row.getParent();
        return row;
    }
}
