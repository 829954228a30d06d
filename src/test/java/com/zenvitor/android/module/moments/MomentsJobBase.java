package com.zenvitor.android.module.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.android.ui.activities.ActivityManage;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.activities.RegistrationFullJobTest;
import com.zenvitor.standin.Json;
import com.zenvitor.standin.MomentsApi;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Moments as the app runs them against the stand-in: Ann signs up in the app and completes her registration
 * through its screens, Bob signed up there too and signed out, his posts and actions written to the stand-in
 * as his app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MomentsJobBase {
    protected StandInSession session;
    protected MomentsApi moments;
    protected String ann;
    protected String bob;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        moments = session.standIn.moments;
        bob = session.signedOut("bob@example.com", "secret1", "Bob");
        ann = session.signUp("ann@example.com", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A post of the user, as the composer sends it; returns its id. */
    protected String post(String uid, String text) {
        return (String) moments.write(Json.map("uid", uid, "tp", 1, "st", 0, "ctp", 1, "lng", "en", "guid", "2-" + uid + "-" + text,
                "data", "{\"txt\":\"" + text + "\"}", "cats", new ArrayList<Object>()), uid).get("id");
    }

    /** The main screen, then its moments tab, until the feed shows its first card. */
    protected Activity openFeed() throws Exception {
        Activity main = Robolectric.buildActivity(ActivityManage.class).setup().get();
        Touch.tap(main.findViewById(R.id.btnTabMoments));
        Activity feed = next(ActivityNavigationMoments.class);
        StandInSession.await(() -> shownList(feed.getWindow().getDecorView()) != null
                && cardText(shownList(feed.getWindow().getDecorView()), 0, R.id.txtPost) != null);
        return feed;
    }

    /** The activity the app started last, of the given class, brought up. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        StandInSession.await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !type.getName().equals(i.getComponent().getClassName()))
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /**
     * The image manager the screen started: its gallery answers with the picture, whose remove button shows
     * whole in the strip, the user taps Next, and the screen gets the manager's answer, which this returns.
     */
    public static Intent pickInImageManager(Activity screen, File picture) throws Exception {
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        while (!ActivityImageManager.class.getName().equals(start.intent.getComponent().getClassName()))
            start = shadowOf(screen).getNextStartedActivityForResult();
        Activity manager = Robolectric.buildActivity(ActivityImageManager.class, start.intent).setup().get();
        ShadowActivity.IntentForResult[] gallery = new ShadowActivity.IntentForResult[1];
        StandInSession.await(() -> (gallery[0] = shadowOf(manager).getNextStartedActivityForResult()) != null);
        shadowOf(manager).receiveResult(gallery[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandInSession.settle();
        View remove = manager.findViewById(R.id.pnlImagesFooter).findViewById(R.id.imgAction);
        Rect seen = new Rect();
        assertTrue("the picture's remove button is off screen", remove.getGlobalVisibleRect(seen) && seen.height() == remove.getHeight());
        Touch.tap(manager.findViewById(R.id.btnNext));
        shadowOf(screen).receiveResult(start.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        StandInSession.settle();
        return shadowOf(manager).getResultIntent();
    }

    /** The list of the page on screen with the given id. */
    protected static RecyclerView shownList(View v, int id) {
        if (v instanceof RecyclerView && v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect()))
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) v).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static RecyclerView shownList(View v) {
        return shownList(v, R.id.list);
    }

    /** Text of the row's view with the given id at a list position, scrolling it into view. */
    protected static String cardText(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(id);
        return text == null ? null : String.valueOf(text.getText());
    }

    /** Taps the view with the given id (0: the row itself) in the row shown at a list position. */
    protected static void tapRow(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        Touch.tap(id == 0 ? row : row.findViewById(id));
    }

    /** The first position whose row shows the text in the view with the given id, or -1. */
    protected static int find(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (text.equals(cardText(list, i, id)))
                return i;
        return -1;
    }

    protected static void assertShows(RecyclerView list, int id, String text) throws Exception {
        StandInSession.await(() -> find(list, id, text) >= 0);
        assertEquals(text, cardText(list, find(list, id, text), id));
    }

    /** The category row (filter screen or composer) showing the text, once laid out. */
    protected static View row(View v, String text) throws Exception {
        View[] found = new View[1];
        StandInSession.await(() -> (found[0] = search(v, text)) != null);
        return found[0];
    }

    private static View search(View v, String text) {
        if (v instanceof TextView && v.getId() == R.id.txtValue && text.equals(((TextView) v).getText().toString()))
            return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
