package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MomentsFollowJobTest extends MomentsJobBase {

    @Test
    public void followingAUserShowsInTheirFansAndANoticeOpensItsMoment() throws Exception {
        post(bob, "Night market");
        // The first user page opened from the main screen after sign-in, no chat or moments screen before (Cleo's,
        // as Bob's counts stay cached): the main screen's timers open the relay session, so her counters show within 10 s.
        // Cleo makes her account in the app and signs out; Ann signs in again.
        SessionManager.getCurrentAccount().disconnect();
        SessionManager.logoutAccount(ann);
        // Bob completes his registration in the app, his photo picked there, and signs out.
        session.signIn("bob@example.com", "secret1");
        RegistrationFullJobTest.register(R.id.btnMale);
        session.signOut();
        String cleo = session.signUp("cleo@example.com", "secret1", "Cleo");
        SessionManager.getCurrentAccount().disconnect();
        SessionManager.logoutAccount(cleo);
        session.signIn("ann@example.com", "secret1");
        post(cleo, "Harbour");
        Activity main = Robolectric.buildActivity(ActivityManage.class).setup().get();
        Activity first = Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(main, ActivityProfileFromAvartar.class)
                .putExtra("user_id", cleo).putExtra("User", Json.write(session.standIn.account.userProfile(session.standIn.account.userById(cleo))))).setup().get();
        long shown = System.currentTimeMillis() + 10000;
        StandInSession.await(() -> first.findViewById(R.id.pnlFollows).findViewById(R.id.txtNumber).isShown());
        assertTrue(System.currentTimeMillis() < shown);
        assertEquals("0 1 0", counter(first, R.id.pnlFans) + " " + counter(first, R.id.pnlMoments) + " " + counter(first, R.id.pnlFollows));
        String mine = post(ann, "Ferry to the islands");
        moments.write(Json.map("uid", bob, "tid", mine, "ttp", 1, "data", "{\"txt\":\"Which pier?\"}"), bob);
        Activity feed = openFeed();
        RecyclerView list = shownList(feed.getWindow().getDecorView());
        int card = find(list, R.id.txtPost, "Night market");
        StandInSession.await(() -> "Bob".equals(cardText(list, card, R.id.txtName)));
        showsPhoto(list, card);
        tapRow(list, card, R.id.btnAddToFollowers);
        StandInSession.await(() -> moments.follows().size() == 1);
        assertEquals(Json.map("uid", ann, "fid", bob), Json.map("uid", moments.follows().get(0).get("uid"), "fid", moments.follows().get(0).get("fid")));

        // Taken back: once the follow is done, the button asks, and Yes sends unfollow; then followed again.
        StandInSession.await(() -> SessionManager.getCurrentAccount().getMomentsModule().getFeed().getStatus(bob) == BusyTracker.Status2.Yes);
        tapRow(list, card, R.id.btnAddToFollowers);
        Touch.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        StandInSession.await(() -> moments.follows().isEmpty());
        StandInSession.await(() -> SessionManager.getCurrentAccount().getMomentsModule().getFeed().getStatus(bob) == BusyTracker.Status2.No);
        // Followed again from Bob's moments page, as the profile screens open it.
        Activity his = Robolectric.buildActivity(ActivityMomentsUser.class, ActivityMomentsUser.newIntent(feed, bob,
                SessionManager.getCurrentAccount().getDetails(), ActivityMomentsUser.UserTab.MOMENTS)).setup().get();
        StandInSession.await(() -> shownList(his.getWindow().getDecorView()) != null && cardText(shownList(his.getWindow().getDecorView()), 0, R.id.txtPost) != null);
        tapRow(shownList(his.getWindow().getDecorView()), 0, R.id.btnAddToFollowers);
        StandInSession.await(() -> moments.follows().size() == 1);
        // Ann's Following, from her own card's picture and her page's Following: Bob's row shows his photo.
        tapRow(list, find(list, R.id.txtPost, "Ferry to the islands"), R.id.imgAva);
        Activity herPage = next(ActivityProfileFromAvartar.class);
        Touch.tap(herPage.findViewById(R.id.pnlFollows));
        Activity following = next(ActivityMomentsUser.class);
        StandInSession.await(() -> shownList(following.getWindow().getDecorView()) != null);
        assertShows(shownList(following.getWindow().getDecorView()), R.id.txtName, "Bob");
        showsPhoto(shownList(following.getWindow().getDecorView()), 0);

        // Bob's fans, as the profile screens open them.
        Activity fans = Robolectric.buildActivity(ActivityMomentsUser.class, ActivityMomentsUser.newIntent(feed, bob,
                SessionManager.getCurrentAccount().getDetails(), ActivityMomentsUser.UserTab.FANS)).setup().get();
        StandInSession.await(() -> shownList(fans.getWindow().getDecorView()) != null);
        assertShows(shownList(fans.getWindow().getDecorView()), R.id.txtName, "Ann");
        // Bob's page, opened from his card's picture, counts Ann among his fans and his moment.
        tapRow(list, card, R.id.imgAva);
        Activity page = next(ActivityProfileFromAvartar.class);
        StandInSession.await(() -> "1".equals(counter(page, R.id.pnlFans)) && "1".equals(counter(page, R.id.pnlMoments)));

        Touch.tap(feed.findViewById(R.id.btnNotice));
        Activity notices = next(ActivityMomentsNotice.class);
        StandInSession.await(() -> shownList(notices.getWindow().getDecorView()) != null);
        RecyclerView rows = shownList(notices.getWindow().getDecorView());
        assertShows(rows, R.id.txtPost, RuntimeEnvironment.getApplication().getString(R.string.commented_on_your_post));
        showsPhoto(rows, 0);
        tapRow(rows, 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMomentsDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine, opened.getStringExtra("moment"));
    }

    /** Bob's moments page, rebuilt as on turning the phone, still tells Ann he posted nothing. */
    @Test
    public void anEmptyPageOfAnotherUserShowsOnceTheScreenIsRebuilt() throws Exception {
        ActivityController<ActivityMomentsUser> his = Robolectric.buildActivity(ActivityMomentsUser.class, ActivityMomentsUser.newIntent(
                Robolectric.buildActivity(Activity.class).get(), bob, ProfileFactory.parseProfile(Json.write(
                        session.standIn.account.userProfile(session.standIn.account.userById(bob)))), ActivityMomentsUser.UserTab.MOMENTS)).setup();
        his.recreate();
        String none = RuntimeEnvironment.getApplication().getString(R.string.user_didnt_post_moments, "Bob");
        StandInSession.await(() -> shownList(his.get().getWindow().getDecorView()) != null
                && none.equals(cardText(shownList(his.get().getWindow().getDecorView()), 0, R.id.txtInfo)));
    }

    /** Waits until the picture of the row at the list position draws the photo Bob picked (black) instead of the placeholder. */
    private static void showsPhoto(RecyclerView list, int position) throws Exception {
        StandInSession.await(() -> {
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            int drawn = row == null ? 0 : HomeSearchJobTest.colour(row.itemView.findViewById(R.id.imgAva));
            return drawn >>> 24 == 0xFF && (drawn & 0xF0F0F0) == 0;
        });
    }

    private static String counter(Activity activity, int panel) {
        return ((TextView) activity.findViewById(panel).findViewById(R.id.txtNumber)).getText().toString();
    }
}
