package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityHostDetail;
import com.zenvitor.android.ui.activities.ActivityManage;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.standin.Json;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The relay session through a stay on a host page, in a JVM of its own: the app keeps its chat client in static
 * fields, and one left by an earlier test polled the next test's relay as the same user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRelayStayJobTest extends ChatJobBase {
    /**
     * A user stays on a host page (no server timers) after the main screen: past the stamps' 60 s
     * delay the relay opens at most one new stream, and a user page's counters and texts work after.
     */
    @Test
    public void stayingOnAHostPageAfterTheMainScreenOpensAtMostOneNewStream() throws Exception {
        signIn();
        String room = roomFromBob("hello there");
        session.standIn.travel.table("hosting").add(Json.map("id", "7001", "user_id", bobId, "status", "0", "archive", "0",
                "host_country", "FR", "message", "Come to Paris"));
        ActivityController<ActivityManage> main = Robolectric.buildActivity(ActivityManage.class).setup();
        StandInSession.await(() -> streams() > 1);
        Robolectric.buildActivity(ActivityHostDetail.class, new Intent(main.get(), ActivityHostDetail.class)
                .putExtra("host_id", "0").putExtra("user_id", bobId)).setup();
        main.pause().stop();
        long opened = streams();
        for (long end = System.currentTimeMillis() + 66000; System.currentTimeMillis() < end; Thread.sleep(100))
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(streams() - opened + " new streams", streams() <= opened + 1);
        Activity page = Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(main.get(), ActivityProfileFromAvartar.class)
                .putExtra("user_id", bobId).putExtra("User", Json.write(session.standIn.account.userProfile(session.standIn.account.userById(bobId))))).setup().get();
        StandInSession.await(() -> page.findViewById(com.zenvitor.travel.android.R.id.pnlFollows).findViewById(com.zenvitor.travel.android.R.id.txtNumber).isShown());
        View root = openRoom(Robolectric.buildActivity(ActivityNavigationChat.class).setup().get(), "hello there").getWindow().getDecorView();
        bob.say(room, "still there?");
        StandInSession.await(() -> find(root, "still there?") != null);
    }

    private long streams() {
        return session.standIn.log.stream().filter(r -> r.endsWith("method=startstream")).count();
    }
}
