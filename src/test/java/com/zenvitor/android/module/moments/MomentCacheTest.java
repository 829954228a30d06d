/*
 * Checks that a counts fetch which fails is reported through onError and leaves the feed able to
 * load, so a second fetch for the same user reaches the server and delivers Bob's counts. The app
 * is pointed at a local port that was free and is then closed, so the first request cannot
 * connect. After the error, the app is pointed back at the server's port.
 */
package com.zenvitor.android.module.moments;

import static org.junit.Assert.assertEquals;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.tasks.TaskMomentException;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentCacheTest extends MomentsJobBase {

    @Test
    public void aFailedCountsLoadIsReportedAndTheNextFetchAsksAgain() throws Exception {
        post(bob, "Night market");
        openFeed();
        MomentsManager feed = SessionManager.getCurrentAccount().getMomentsModule().getFeed();
        // The first load of Bob's counts can't reach the server.
        int closed;
        // Port 0 makes the OS pick a free port; closing the socket at the end of the try leaves
        // nothing listening there.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        StandInSession.pointAt(closed);
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        boolean[] failed = new boolean[1];
        feed.fetchCounts(bob, new MomentLoadListener<IMomentCounts>() {
            @Override
            public void onError(TaskMomentException error) {
                failed[0] = true;
            }
        }, true);
        StandInSession.await(() -> failed[0]);
        StandInSession.pointAt(session.standIn.port());
        Map<String, IMomentCounts> counts = new HashMap<String, IMomentCounts>();
        feed.fetchCounts(bob, new MomentLoadListener<IMomentCounts>() {
            @Override
            public void onMapLoaded(Map<String, IMomentCounts> items) {
                counts.putAll(items);
            }
        }, true);
        StandInSession.await(() -> counts.containsKey(bob));
        assertEquals(Integer.valueOf(1), counts.get(bob).getPhotoCount());
    }
}
